/* Stand-in for Velocity's ResultedEvent: an event whose result listeners may change. */
package com.velocitypowered.api.event;

import java.util.Optional;
import net.kyori.adventure.text.Component;

public interface ResultedEvent<R> {
    R getResult();

    void setResult(R result);

    /** Allowed, or denied with a reason. */
    final class ComponentResult {
        private final Component reason;

        private ComponentResult(Component reason) {
            this.reason = reason;
        }

        public static ComponentResult allowed() {
            return new ComponentResult(null);
        }

        public static ComponentResult denied(Component reason) {
            return new ComponentResult(reason);
        }

        public boolean isAllowed() {
            return reason == null;
        }

        public Optional<Component> getReasonComponent() {
            return Optional.ofNullable(reason);
        }
    }
}
