// Stand-in for the Kakao SDK v2 Kakao account (email and gender only).
package com.kakao.sdk.user.model;

public class Account {
    private final String email;
    private final Gender gender;

    public Account(String email, Gender gender) {
        this.email = email;
        this.gender = gender;
    }

    public String getEmail() {
        return email;
    }

    public Gender getGender() {
        return gender;
    }

    @Override
    public String toString() {
        return "Account(email=" + email + ", gender=" + gender + ")";
    }
}
