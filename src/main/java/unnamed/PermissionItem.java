/*
 * Wraps one permission name so PermissionHelper can pass it around.
 */
package unnamed;

/**
 * 画面の表示前に求める実行時権限 1 件。
 */
public final class PermissionItem {
    /** Manifest.permission の名前。 */
    public final String permission;

    public PermissionItem(String permission) {
        this.permission = permission;
    }
}
