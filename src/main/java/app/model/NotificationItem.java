package app.model;

import java.util.Date;

// One row of the notification list, filled from the server's JSON.
public class NotificationItem {
    public int no;
    public int type;
    public int senderNo;
    public long matNo;
    public String content;
    public String nickname;
    public String linkUrl;
    public String photoUrl;
    public String photoIsPublic;
    public String joinState;
    public String grade;
    public String admYN;
    public Date regDate;
    public Date matchDate;
    public boolean isRead;
    public boolean today;
    public boolean couple;
}
