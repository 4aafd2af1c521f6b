// Stand-in for the Kakao SDK v1 KakaoLink (KakaoLinkResponse): the answer to a shared message.
package com.kakao.kakaolink.v2;

public class KakaoLinkResponse {
    KakaoLinkResponse() {
    }
}
