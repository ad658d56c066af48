/* Stand-in for a connected player: a name, a UUID and the permissions given on the console. */
package stub.velocity;

import com.velocitypowered.api.proxy.Player;
import com.velocitypowered.api.util.GameProfile;
import java.util.Set;
import java.util.UUID;

public final class StandInPlayer extends StandInSource implements Player {
    private final GameProfile profile;

    StandInPlayer(StandInProxy proxy, String name, UUID uuid, Set<String> permissions) {
        super(proxy, name, permissions);
        this.profile = new GameProfile(uuid, name);
    }

    @Override
    public String getUsername() {
        return profile.getName();
    }

    @Override
    public UUID getUniqueId() {
        return profile.getId();
    }

    @Override
    public GameProfile getGameProfile() {
        return profile;
    }
}
