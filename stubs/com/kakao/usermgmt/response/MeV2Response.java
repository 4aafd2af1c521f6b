// Stand-in for the Kakao SDK v1 user management (MeV2Response): the signed-in Kakao user's id, nickname, profile image and account.
package com.kakao.usermgmt.response;

import com.kakao.usermgmt.response.model.UserAccount;

public class MeV2Response {
    private final long id;
    private final String nickname;
    private final String profileImagePath;
    private final UserAccount kakaoAccount;

    MeV2Response(long id, String nickname, String profileImagePath, UserAccount kakaoAccount) {
        this.id = id;
        this.nickname = nickname;
        this.profileImagePath = profileImagePath;
        this.kakaoAccount = kakaoAccount;
    }

    public long getId() {
        return id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getProfileImagePath() {
        return profileImagePath;
    }

    public UserAccount getKakaoAccount() {
        return kakaoAccount;
    }
}
