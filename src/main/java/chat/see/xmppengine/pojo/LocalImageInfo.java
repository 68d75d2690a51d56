/*
 * Describes a media file on the device by id, path, name and kind, where the kind is IMAGE or
 * VIDEO.
 */
package chat.see.xmppengine.pojo;

public class LocalImageInfo {
    public static final int IMAGE = 1;
    public static final int VIDEO = 2;
    public String imageName;
    public String imagePath;
    public int imageId;
    /**
     * The constructor always replaces this IMAGE default with its argument, which is not checked
     * against the two constants.
     */
    public int type = IMAGE;

    public LocalImageInfo(int imageId, String imagePath, String imageName, int type) {
        this.imageName = imageName;
        this.imagePath = imagePath;
        this.imageId = imageId;
        this.type = type;
    }

}
