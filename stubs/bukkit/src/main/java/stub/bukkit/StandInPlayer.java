/* Stand-in for an online player: a name, a UUID and the permissions given on the console. */
package stub.bukkit;

import java.util.Set;
import java.util.UUID;
import org.bukkit.entity.Player;

public final class StandInPlayer extends StandInSender implements Player {
    private final UUID uuid;

    StandInPlayer(StandInServer server, String name, UUID uuid, Set<String> permissions) {
        super(server, name, permissions);
        this.uuid = uuid;
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public String getDisplayName() {
        return getName();
    }
}
