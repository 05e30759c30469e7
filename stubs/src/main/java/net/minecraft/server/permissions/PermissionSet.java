// Stand-in for Minecraft's PermissionSet: a command source's level against a permission's.
package net.minecraft.server.permissions;

public record PermissionSet(PermissionLevel level) {
    public boolean hasPermission(Permission permission) {
        return permission instanceof Permission.HasCommandLevel needed && level.compareTo(needed.level()) >= 0;
    }
}
