package models;

import java.util.List;

/**
 * The session of the logged-in user as the sign-in call returns it (items[0]): who the user is, the tenant,
 * locale and profile, and the roles, privileges and features the user holds.
 */
public class UserSessionInfo {

	private String id;
	private String loginId;
	private String name;
	private String email;
	private String typeCode;
	private String timezone;
	private Tenant tenant;
	private Locale locale;
	private UserProfile userProfile;
	private List<String> roles;
	private List<String> privileges;
	private List<String> features;
	private String passwordPolicy;
	private String passwordExpired;
	private String passwordChangeRequired;
	private TransientLocale transientLocale;

	public String getId() {
		return id;
	}

	public String getLoginId() {
		return loginId;
	}

	public String getName() {
		return name;
	}

	public String getEmail() {
		return email;
	}

	public String getTypeCode() {
		return typeCode;
	}

	public String getTimezone() {
		return timezone;
	}

	public Tenant getTenant() {
		return tenant;
	}

	public Locale getLocale() {
		return locale;
	}

	public UserProfile getUserProfile() {
		return userProfile;
	}

	public List<String> getRoles() {
		return roles;
	}

	public List<String> getPrivileges() {
		return privileges;
	}

	public List<String> getFeatures() {
		return features;
	}

	/** "Y" when a password policy applies to the user. */
	public String getPasswordPolicy() {
		return passwordPolicy;
	}

	/** "Y" when the user's password has expired. */
	public String getPasswordExpired() {
		return passwordExpired;
	}

	/** "Y" when the user must change the password. */
	public String getPasswordChangeRequired() {
		return passwordChangeRequired;
	}

	public TransientLocale getTransientLocale() {
		return transientLocale;
	}

	/** The language the user chose for this session (two-letter code). */
	public static class TransientLocale {
		private String languageCode2;

		public String getLanguageCode2() {
			return languageCode2;
		}
	}

	/** The user's tenant (organization). */
	public static class Tenant {
		private long tenantId;
		private String code;

		public long getTenantId() {
			return tenantId;
		}

		public String getCode() {
			return code;
		}
	}

	/** The user's language and country. */
	public static class Locale {
		private String languageCode;
		private String countryCode;

		public String getLanguageCode() {
			return languageCode;
		}

		public String getCountryCode() {
			return countryCode;
		}

		private String languageCode2;
		private String countryCode2;

		public String getLanguageCode2() {
			return languageCode2;
		}

		public String getCountryCode2() {
			return countryCode2;
		}
	}

	/** The user's profile: names and the MFA opt-in ("Yes"/"No"). */
	public static class UserProfile {
		private String firstName;
		private String lastName;
		private String mfaOptIn;

		public String getFirstName() {
			return firstName;
		}

		public String getLastName() {
			return lastName;
		}

		public String getMfaOptIn() {
			return mfaOptIn;
		}
	}

	private com.selvimex.domain.businessentity.BusinessEntity businessEntity;

	public com.selvimex.domain.businessentity.BusinessEntity getBusinessEntity() {
		return businessEntity;
	}
}
