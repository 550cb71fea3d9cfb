// Stand-in for the Kakao SDK's User model (sign-in service, not rebuilt): the fields the login screen reads.
package com.kakao.sdk.user.model;

public class User {
	private Long id;
	private Account kakaoAccount;

	public Long getId() {
		return id;
	}

	public Account getKakaoAccount() {
		return kakaoAccount;
	}

	public static class Account {
		private String email;
		private Profile profile;

		public String getEmail() {
			return email;
		}

		public Profile getProfile() {
			return profile;
		}
	}

	public static class Profile {
		private String nickname;

		public String getNickname() {
			return nickname;
		}
	}
}
