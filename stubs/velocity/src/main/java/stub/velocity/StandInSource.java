/* Stand-in for a command source (the console, and the base of players): prints what it is sent with its name. */
package stub.velocity;

import com.velocitypowered.api.command.CommandSource;
import java.util.LinkedHashSet;
import java.util.Set;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

public class StandInSource implements CommandSource {
    final StandInProxy proxy;
    private final String name;
    private final Set<String> permissions;

    StandInSource(StandInProxy proxy, String name, Set<String> permissions) {
        this.proxy = proxy;
        this.name = name;
        this.permissions = permissions;
    }

    /** Plain text, then the targets of the click events in it. */
    static String render(Component component) {
        Set<String> clicks = new LinkedHashSet<>();
        collectClicks(component, clicks);
        StringBuilder text = new StringBuilder(PlainTextComponentSerializer.plainText().serialize(component));
        clicks.forEach(click -> text.append(" [click: ").append(click).append(']'));
        return text.toString();
    }

    private static void collectClicks(Component component, Set<String> clicks) {
        if (component.clickEvent() != null) clicks.add(component.clickEvent().value());
        component.children().forEach(child -> collectClicks(child, clicks));
    }

    @Override
    public boolean hasPermission(String permission) {
        return permissions.contains("*") || permissions.contains(permission);
    }

    @Override
    public void sendMessage(Component message) {
        proxy.print("[to " + name + "] " + render(message));
    }
}
