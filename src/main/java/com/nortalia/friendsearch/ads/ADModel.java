/*
 * Gson target for the getAppList response: a status string plus apps, each with a name, an icon
 * URL and a link.
 */
package com.nortalia.friendsearch.ads;

import java.util.ArrayList;

public class ADModel  {
    public String status;
    public ArrayList<Content> content = new ArrayList<>();
    public class Content{
        public String app_name;
        public String app_icon;
        public String app_link;
    }
}
