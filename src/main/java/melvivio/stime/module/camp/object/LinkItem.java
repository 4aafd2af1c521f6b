package melvivio.stime.module.camp.object;

/**
 * @Class LinkItem.java
 * @Brief 게시물 링크 미리보기 정보 (url, 제목, 사진, 설명). 값이 없으면 "" 을 돌려줌
 */
public class LinkItem {
    private String url;
    private String title;
    private String photo;
    private String description;

    public LinkItem(String url, String title, String photo, String description) {
        this.url = url == null ? "" : url;
        this.title = title == null ? "" : title;
        this.photo = photo == null ? "" : photo;
        this.description = description == null ? "" : description;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getPhoto() {
        return photo;
    }

    public String getDescription() {
        return description;
    }
}
