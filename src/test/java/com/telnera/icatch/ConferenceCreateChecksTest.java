/*
 * Tries each refusal of the conference create flow in one session and checks the toast each one
 * shows. It then confirms that the accepted members stop at nine.
 */
package com.telnera.icatch;

import org.junit.Test;

import com.telnera.icatch.model.ConferenceCreateData;

import static org.junit.Assert.assertEquals;

/** J13's mistakes: equal chair and member passwords, picking yourself, a tenth member. */
public class ConferenceCreateChecksTest extends ConferenceAppTest {
	@Test
	public void createRefusesItsMistakes() {
		conferences();
		// No members are passed, so create submits straight from the info screen and stays there
		// with the equal-password toast.
		create("1111", "1111");
		assertEquals(string(R.string.same_password), toast());
		assertEquals("ConferenceInfoScreen", screen());
		act(() -> phone.tap("conference_create_screen_tab_conferee"));
		act(() -> phone.tap("conferee_add_btn"));
		act(() -> phone.tap("contact_conference_company_addBtn"));
		// Group 0, child 0 of the company list is the logged-in user, so this pick is refused.
		act(() -> phone.pick("Add_companycontact_conference", 0, 0));
		assertEquals(string(R.string.select_yourself), toast());
		// Four company picks plus five typed numbers make nine members, so the sixth typed number
		// would be the tenth and is refused with the limit toast.
		int[][] company = {{0, 1}, {0, 2}, {1, 0}, {1, 1}};
		for (int[] m : company) {
			act(() -> phone.pick("Add_companycontact_conference", m[0], m[1]));
		}
		act(() -> phone.tap("dial_button"));
		for (int i = 1; i <= 6; i++) {
			phone.type("dial_edit", "1391234000" + i);
			act(() -> phone.tap("dialpad_btn_star"));
		}
		assertEquals(string(R.string.out_of_maxcontacts), toast());
		act(() -> phone.tap("contact_list_confirm"));
		assertEquals("ConferenceConfereeScreen", screen());
		assertEquals(9, ConferenceCreateData.getInstance().getConferenceCreateDataSenders().size());
	}
}
