// Stand-in for Minecraft 1.20.1.
// With no language files, a translatable line reads as its key and arguments.
package net.minecraft.network.chat;

import java.util.Arrays;

public interface Component {
    String getString();

    static Component m_237113_(String text) {
        return () -> text;
    }

    static Component m_237110_(String key, Object... args) {
        return () -> key + " " + Arrays.toString(args);
    }
}
