package helper;

/**
 * One forecast alert of the notification.
 */
public class MyNotify {
    public String title;
    public long dt;
    public String content;

    public MyNotify(String _title, long _dt, String _content) {
        title = _title;
        dt = _dt;
        content = _content;
    }
}
