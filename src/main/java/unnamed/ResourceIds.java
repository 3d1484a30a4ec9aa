/*
 * Holds only static int constants, one per name: banner, card, image and modal, plus their
 * landscape or portrait inner forms.
 */
package unnamed;

public final class ResourceIds {

    public static final int banner = 2131558504;
    public static final int card = 2131558508;
    public static final int card_landscape_inner = 2131558509;
    public static final int card_portrait_inner = 2131558510;
    public static final int image = 2131558623;
    public static final int modal = 2131558765;
    public static final int modal_portrait_inner = 2131558766;

}
