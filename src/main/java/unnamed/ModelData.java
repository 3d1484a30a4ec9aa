package unnamed;

/**
 * The content of a one-button message dialog (BaseModel): title, message, icon (a drawable
 * resource, 0 for none) and the label of its close button.
 */
public class ModelData extends DialogContent {

    public ModelData(String title, CharSequence body, int iconRes, String buttonText) {
        super(title, body, iconRes, buttonText, "");
    }
}
