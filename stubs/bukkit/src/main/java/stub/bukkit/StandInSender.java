/* Stand-in for a command sender (the console, and the base of players): prints what it is sent with its name. */
package stub.bukkit;

import java.util.LinkedHashSet;
import java.util.Set;
import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.BaseComponent;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class StandInSender implements CommandSender {
    final StandInServer server;
    private final String name;
    private final Set<String> permissions;

    StandInSender(StandInServer server, String name, Set<String> permissions) {
        this.server = server;
        this.name = name;
        this.permissions = permissions;
    }

    static String strip(String legacy) {
        return ChatColor.stripColor(legacy);
    }

    /** Plain text, then the targets of the click events in it. */
    static String render(BaseComponent... components) {
        Set<String> clicks = new LinkedHashSet<>();
        for (BaseComponent component : components) collectClicks(component, clicks);
        StringBuilder text = new StringBuilder(BaseComponent.toPlainText(components));
        clicks.forEach(click -> text.append(" [click: ").append(click).append(']'));
        return text.toString();
    }

    private static void collectClicks(BaseComponent component, Set<String> clicks) {
        if (component.getClickEvent() != null) clicks.add(component.getClickEvent().getValue());
        if (component.getExtra() != null) component.getExtra().forEach(child -> collectClicks(child, clicks));
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Server getServer() {
        return server;
    }

    @Override
    public boolean hasPermission(String permission) {
        // A "*" entry grants every permission here; Bukkit itself gives "*" no such meaning.
        return permissions.contains("*") || permissions.contains(permission);
    }

    @Override
    public boolean isPermissionSet(String permission) {
        return hasPermission(permission);
    }

    @Override
    public void sendMessage(String message) {
        // Colour codes are stripped and the text goes to the server's print with the recipient's
        // name, not to a client.
        server.print("[to " + name + "] " + strip(message));
    }

    @Override
    public Player.Spigot spigot() {
        return new Player.Spigot() {
            @Override
            public void sendMessage(BaseComponent... components) {
                server.print("[to " + name + "] " + render(components));
            }
        };
    }
}
