package unnamed;

/**
 * {@link DialogAction.DialogClickListener} をパッケージから直接使うための名前。
 */
public interface DialogClickListener extends DialogAction.DialogClickListener {
}
