// Stand-in for Minecraft 1.21.1's DamageSource: the kind of damage.
package net.minecraft.world.damagesource;

public class DamageSource {
    private final String msgId;

    DamageSource(String msgId) {
        this.msgId = msgId;
    }

    public String getMsgId() {
        return msgId;
    }
}
