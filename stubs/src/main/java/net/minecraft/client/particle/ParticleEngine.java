// Stand-in for Minecraft 1.21.1's ParticleEngine: sprite-set providers from particle definitions, and live particles.
package net.minecraft.client.particle;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/**
 * Unlike the game, register reads the particle definition and checks each texture file on the
 * classpath immediately, not on a resource reload, and throws right away if a file or the texture
 * list is missing. Live particles sit in one list with no per-type count limit, and nothing here
 * renders them.
 */
public class ParticleEngine {
    private static final Pattern TEXTURES = Pattern.compile("\"textures\"\\s*:\\s*\\[([^\\]]*)]");
    private static final Pattern STRING = Pattern.compile("\"([^\"]*)\"");
    private final Map<ParticleType<?>, ParticleProvider<?>> providers = new HashMap<>();
    private final List<Particle> particles = new ArrayList<>();
    private ClientLevel level;

    public void setLevel(ClientLevel level) {
        if (this.level != level) {
            particles.clear();
        }
        this.level = level;
    }

    public <T extends ParticleOptions> void register(ParticleType<T> type, SpriteParticleRegistration<T> registration) {
        ResourceLocation id = BuiltInRegistries.PARTICLE_TYPE.getKey(type);
        String definition = "assets/" + id.getNamespace() + "/particles/" + id.getPath() + ".json";
        List<TextureAtlasSprite> sprites = new ArrayList<>();
        Matcher list = TEXTURES.matcher(read(definition));
        for (Matcher name = STRING.matcher(list.find() ? list.group(1) : ""); name.find(); ) {
            ResourceLocation texture = ResourceLocation.parse(name.group(1));
            String file = "textures/particle/" + texture.getPath() + ".png";
            read("assets/" + texture.getNamespace() + "/" + file);
            sprites.add(new TextureAtlasSprite(ResourceLocation.fromNamespaceAndPath(texture.getNamespace(), file)));
        }
        if (sprites.isEmpty()) {
            throw new IllegalStateException("Missing texture list for particle " + id + " in " + definition);
        }
        // Clamping lifetime to at least 1 keeps a lifetime of 0 from dividing by zero, where the
        // game's sprite set would throw; with 3 sprites, age 5 and lifetime 10 gives index 5 * 2 /
        // 10 = 1.
        providers.put(type, registration.create((age, lifetime) -> sprites.get(age * (sprites.size() - 1) / Math.max(lifetime, 1))));
    }

    private static String read(String path) {
        try (InputStream in = ParticleEngine.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) {
                throw new IllegalStateException("Missing resource " + path);
            }
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + path, e);
        }
    }

    // Null when the type has no provider, as for the vanilla types here.
    @SuppressWarnings("unchecked")
    public Particle createParticle(ParticleOptions options, double x, double y, double z, double xd, double yd, double zd) {
        ParticleProvider<ParticleOptions> provider = (ParticleProvider<ParticleOptions>) providers.get(options.getType());
        Particle particle = provider == null ? null : provider.createParticle(options, level, x, y, z, xd, yd, zd);
        if (particle != null) {
            add(particle);
        }
        return particle;
    }

    public void add(Particle particle) {
        particles.add(particle);
    }

    public void tick() {
        for (Iterator<Particle> it = particles.iterator(); it.hasNext(); ) {
            Particle particle = it.next();
            if (particle.isAlive()) {
                particle.tick();
            }
            if (!particle.isAlive()) {
                it.remove();
            }
        }
    }

    @FunctionalInterface
    public interface SpriteParticleRegistration<T extends ParticleOptions> {
        ParticleProvider<T> create(SpriteSet sprites);
    }
}
