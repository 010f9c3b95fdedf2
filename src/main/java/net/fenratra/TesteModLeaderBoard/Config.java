package net.fenratra.TesteModLeaderBoard;

import net.minecraftforge.common.ForgeConfigSpec;

// TOP_N and SHOW_SECONDS stay plain statics of the mod class, not in this spec.
public class Config {
    private static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();

    static final ForgeConfigSpec SPEC = BUILDER.build();
}
