/* Stand-in for the slf4j logger Velocity gives a plugin: prints each line with its level and plugin id. */
package stub.velocity;

import org.slf4j.Marker;
import org.slf4j.event.Level;
import org.slf4j.helpers.AbstractLogger;
import org.slf4j.helpers.MessageFormatter;

final class StandInLogger extends AbstractLogger {
    private final transient StandInProxy proxy;

    StandInLogger(StandInProxy proxy, String name) {
        this.proxy = proxy;
        this.name = name;
    }

    @Override
    protected String getFullyQualifiedCallerName() {
        return null;
    }

    @Override
    protected void handleNormalizedLoggingCall(Level level, Marker marker, String pattern, Object[] arguments, Throwable throwable) {
        // Only the throwable's toString is printed, not its stack trace.
        String thrown = throwable == null ? "" : ": " + throwable;
        proxy.print("[" + level + "] [" + name + "] " + MessageFormatter.basicArrayFormat(pattern, arguments) + thrown);
    }

    /**
     * Trace and debug are fixed off, whatever logging configuration exists.
     */
    @Override
    public boolean isTraceEnabled() {
        return false;
    }

    @Override
    public boolean isTraceEnabled(Marker marker) {
        return false;
    }

    @Override
    public boolean isDebugEnabled() {
        return false;
    }

    @Override
    public boolean isDebugEnabled(Marker marker) {
        return false;
    }

    @Override
    public boolean isInfoEnabled() {
        return true;
    }

    @Override
    public boolean isInfoEnabled(Marker marker) {
        return true;
    }

    @Override
    public boolean isWarnEnabled() {
        return true;
    }

    @Override
    public boolean isWarnEnabled(Marker marker) {
        return true;
    }

    @Override
    public boolean isErrorEnabled() {
        return true;
    }

    @Override
    public boolean isErrorEnabled(Marker marker) {
        return true;
    }
}
