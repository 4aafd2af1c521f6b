// Stand-in for the Kakao SDK v1 user management (UserAccount): the Kakao account behind a user, with its email.
package com.kakao.usermgmt.response.model;

public class UserAccount {
    private final String email;

    UserAccount(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }
}
