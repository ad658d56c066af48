/* Stand-in for Bukkit's Material: adventure only looks its constants up by name, and finds none. */
package org.bukkit;

public enum Material {
}
