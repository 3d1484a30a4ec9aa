package unnamed;

/**
 * One drink ticket as the ticket list shows it: its card design, expiry text, message image and
 * which buttons it offers (usageType 1: present and use/connect, 2: use/connect only, 3: present
 * only; presentable 0 hides the present ribbon).
 */
public class Ticket {
    public String serialCode;
    public String expirationDate;
    /** 0: the background image comes from imageUrl; other values use the fixed free-ticket design (2 with white text). */
    public int designType;
    public String imageUrl;
    public String textColor;
    public int presentable;
    public String messageImageUrl;
    public int usageType;
}
