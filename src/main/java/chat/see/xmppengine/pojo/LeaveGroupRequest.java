/*
 * Request body for leaving group chats, holding a list of room names and a mode string.
 */
package chat.see.xmppengine.pojo;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class LeaveGroupRequest {
    @Expose
    public ArrayList<String> rooms;
    @Expose
    public String mode;
}
