package com.selvimex.domain.entityform;

import com.selvimex.domain.auth.User;

import java.util.List;

/**
 * The value of a technician sign-up form: the technicians (details, contacts, skills) and the
 * user accounts to create for them.
 */
public class TechOnBoardFormValue {

	private List<Technician> technicians;
	private List<User> users;

	public List<Technician> getTechnicians() {
		return technicians;
	}

	public List<User> getUsers() {
		return users;
	}

	public void setUsers(List<User> users) {
		this.users = users;
	}

	/** One technician: his code, personal details, contacts and skills. */
	public static class Technician {
		private String code;
		private Details details;
		private List<TechContact> contacts;
		private List<Skill> skills;

		public String getCode() {
			return code;
		}

		public void setCode(String code) {
			this.code = code;
		}

		public Details getDetails() {
			return details;
		}

		public List<TechContact> getContacts() {
			return contacts;
		}

		public List<Skill> getSkills() {
			return skills;
		}
	}

	/** A technician's name. */
	public static class Details {
		private String firstName;
		private String lastName;

		public String getFirstName() {
			return firstName;
		}

		public String getLastName() {
			return lastName;
		}
	}

	/** One contact entry of a technician. */
	public static class TechContact {
		private Contact contact;

		public Contact getContact() {
			return contact;
		}
	}

	/** E-mail and phone of a contact. */
	public static class Contact {
		private String email;
		private String phone;

		public String getEmail() {
			return email;
		}

		public String getPhone() {
			return phone;
		}
	}

	/** One skill of a technician and his level in it. */
	public static class Skill {
		private String skillName;
		private String level;

		public String getSkillName() {
			return skillName;
		}

		public String getLevel() {
			return level;
		}
	}
}
