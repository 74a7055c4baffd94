// Stand-in for Minecraft's net.minecraft.network.chat.contents.TranslatableContents, written for Valdeno: only the members the mod calls.
package net.minecraft.network.chat.contents;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;

public final class TranslatableContents implements ComponentContents {
    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([sd%])");

    private final String key;
    private final Object[] args;

    public TranslatableContents(String key, Object[] args) {
        this.key = key;
        this.args = args.clone();
    }

    public Object[] getArgs() {
        return args.clone();
    }

    /**
     * No language file is loaded, so the text is the key itself; any %s / %1$s in it take the
     * arguments' plain text.
     */
    @Override
    public String text() {
        Matcher m = FORMAT.matcher(key);
        StringBuilder out = new StringBuilder();
        int next = 0;
        while (m.find()) {
            String replacement;
            if ("%".equals(m.group(2))) {
                replacement = "%";
            } else {
                int index = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
                replacement = index >= 0 && index < args.length ? plain(args[index]) : m.group();
            }
            m.appendReplacement(out, Matcher.quoteReplacement(replacement));
        }
        m.appendTail(out);
        return out.toString();
    }

    private static String plain(Object arg) {
        return arg instanceof Component c ? c.getString() : String.valueOf(arg);
    }
}
