// Stand-in for the Kakao SDK v1 message templates (ButtonObject): a titled button under a message, with its link.
package com.kakao.message.template;

public class ButtonObject {
    final String title;
    final LinkObject link;

    public ButtonObject(String title, LinkObject link) {
        this.title = title;
        this.link = link;
    }
}
