/*
 * Gson base type for API replies, holding a numeric code and a list of message strings.
 */
package chat.see.xmppengine.http;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class BaseHttpResponse {
    @Expose
    public Integer code;

    @Expose
    public ArrayList<String> messages;

}
