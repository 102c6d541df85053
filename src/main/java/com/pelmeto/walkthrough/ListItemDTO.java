/*
 * Holds one numbered line of walkthrough text, with a flag for whether it can be selected, and
 * builds the fixed lists that each wizard screen shows. Every static factory creates a new
 * ArrayList on each call and resolves its strings through ResourcesUtil at that moment, so a list
 * built after a language change carries the new text. Lists of choices are browseable and lists of
 * instructions are not. FirstStepFragment uses getItemsStep1 and reads the number of the clicked
 * item.
 */
package com.pelmeto.walkthrough;

import com.pelmeto.R;
import com.pelmeto.util.ResourcesUtil;

import java.util.ArrayList;
import java.util.List;

public class ListItemDTO
{
	/**
	 * Codes used as item numbers in getItemsIntercom, so a clicked intercom item's number is its
	 * code rather than a position.
	 */
	public static final int intercomCode_40515 = 40515;
	public static final int intercomCode_40517 = 40517;
	/**
	 * The value, not the name, ends up in the item; it matches the 40507 description string used
	 * with it.
	 */
	public static final int intercomCode_2F = 40507;
	public static final int intercomCode_IP = 40607;

	/**
	 * A 1-based step position in the step lists, or an intercom code in getItemsIntercom.
	 */
	private int mNumber;
	private String mDescription;
	/**
	 * True for the choice lists (step 0, step 1 and intercom), false for the instruction lists.
	 */
	private boolean mBrowseable;

	/**
	 * Three choices numbered 1 to 3: link, QR code and product selection.
	 */
	public static List<ListItemDTO> getItemsStep0()
	{
		List<ListItemDTO> result = new ArrayList<>();

		result.add(new ListItemDTO(1, ResourcesUtil.getString(R.string.have_a_link), true));
		result.add(new ListItemDTO(2, ResourcesUtil.getString(R.string.have_a_qrcode), true));
		result.add(new ListItemDTO(3, ResourcesUtil.getString(R.string.choose_your_product), true));

		return result;
	}

	public static List<ListItemDTO> getItemsStepLink()
	{
		List<ListItemDTO> result = new ArrayList<>();

		result.add(new ListItemDTO(1, ResourcesUtil.getString(R.string.walkthrough_configuration_by_link_step1), false));
		result.add(new ListItemDTO(2, ResourcesUtil.getString(R.string.walkthrough_configuration_by_link_step2), false));
		result.add(new ListItemDTO(3, ResourcesUtil.getString(R.string.walkthrough_configuration_by_link_step3), false));

		return result;
	}

	public static List<ListItemDTO> getItemsIntercom()
	{
		List<ListItemDTO> result = new ArrayList<>();

		result.add(new ListItemDTO(intercomCode_40515, ResourcesUtil.getString(R.string.intercom_description_40515), true));
		result.add(new ListItemDTO(intercomCode_40517, ResourcesUtil.getString(R.string.intercom_description_40517), true));
		result.add(new ListItemDTO(intercomCode_2F, ResourcesUtil.getString(R.string.intercom_description_40507), true));
		result.add(new ListItemDTO(intercomCode_IP, ResourcesUtil.getString(R.string.intercom_description_40607), true));

		return result;
	}

	/**
	 * Two choices; FirstStepFragment treats number 1 as manual setup and 2 as the other path.
	 */
	public static List<ListItemDTO> getItemsStep1()
	{
		List<ListItemDTO> result = new ArrayList<>();

		result.add(new ListItemDTO(1, ResourcesUtil.getString(R.string.walkthrough_connection_wizard_1_item_1), true));
		result.add(new ListItemDTO(2, ResourcesUtil.getString(R.string.walkthrough_connection_wizard_1_item_2), true));

		return result;
	}

	/**
	 * Four instruction steps, none selectable, numbered 1 to 4 to match their strings.
	 */
	public static List<ListItemDTO> getItemsStep2DirectConnection()
	{
		List<ListItemDTO> result = new ArrayList<>();

		result.add(new ListItemDTO(1, ResourcesUtil.getString(R.string.walkthrough_connection_wizard_2_item_1), false));
		result.add(new ListItemDTO(2, ResourcesUtil.getString(R.string.walkthrough_connection_wizard_2_item_2), false));
		result.add(new ListItemDTO(3, ResourcesUtil.getString(R.string.walkthrough_connection_wizard_2_item_3), false));
		result.add(new ListItemDTO(4, ResourcesUtil.getString(R.string.walkthrough_connection_wizard_2_item_4), false));

		return result;
	}

	/**
	 * Shares items 1 and 2 with getItemsStep2DirectConnection, then swaps in the home-network
	 * variants and adds a fifth step.
	 */
	public static List<ListItemDTO> getItemsStep2WifiSetup()
	{
		List<ListItemDTO> result = new ArrayList<>();

		result.add(new ListItemDTO(1, ResourcesUtil.getString(R.string.walkthrough_connection_wizard_2_item_1), false));
		result.add(new ListItemDTO(2, ResourcesUtil.getString(R.string.walkthrough_connection_wizard_2_item_2), false));
		result.add(new ListItemDTO(3, ResourcesUtil.getString(R.string.walkthrough_connection_wizard_2_item_3_home), false));
		result.add(new ListItemDTO(4, ResourcesUtil.getString(R.string.walkthrough_connection_wizard_2_item_4_home), false));
		result.add(new ListItemDTO(5, ResourcesUtil.getString(R.string.walkthrough_connection_wizard_2_item_5_home), false));

		return result;
	}

	public static List<ListItemDTO> getItemsStep2WifiSetup_2FV2()
	{
		List<ListItemDTO> result = new ArrayList<>();

		result.add(new ListItemDTO(1, ResourcesUtil.getString(R.string.walkthrough_setup_for_40515_step1), false));
		result.add(new ListItemDTO(2, ResourcesUtil.getString(R.string.walkthrough_setup_for_40515_step2), false));
		result.add(new ListItemDTO(3, ResourcesUtil.getString(R.string.walkthrough_setup_for_40515_step3), false));
		result.add(new ListItemDTO(4, ResourcesUtil.getString(R.string.walkthrough_setup_for_40515_step4), false));
		result.add(new ListItemDTO(5, ResourcesUtil.getString(R.string.walkthrough_setup_for_40515_step5), false));
		result.add(new ListItemDTO(6, ResourcesUtil.getString(R.string.walkthrough_setup_for_40515_step6), false));

		return result;
	}

	public static List<ListItemDTO> getItemsStep2Configuration()
	{
		List<ListItemDTO> result = new ArrayList<>();

		result.add(new ListItemDTO(1, ResourcesUtil.getString(R.string.walkthrough_config_wizard_2_item_1), false));
		result.add(new ListItemDTO(2, ResourcesUtil.getString(R.string.walkthrough_config_wizard_2_item_2), false));
		result.add(new ListItemDTO(3, ResourcesUtil.getString(R.string.walkthrough_config_wizard_2_item_3), false));
		result.add(new ListItemDTO(4, ResourcesUtil.getString(R.string.walkthrough_config_wizard_2_item_4), false));

		return result;
	}

	/**
	 * Reuses the first and sixth 40515 setup strings as items 1 and 4, so item 4 here shows the
	 * text that is step 6 in getItemsStep2WifiSetup_2FV2.
	 */
	public static List<ListItemDTO> getItemsStep2Configuration_2FV2()
	{
		List<ListItemDTO> result = new ArrayList<>();

		result.add(new ListItemDTO(1, ResourcesUtil.getString(R.string.walkthrough_setup_for_40515_step1), false));
		result.add(new ListItemDTO(2, ResourcesUtil.getString(R.string.walkthrough_config_wizard_2_for_40515_step2), false));
		result.add(new ListItemDTO(3, ResourcesUtil.getString(R.string.walkthrough_config_wizard_2_for_40515_step3), false));
		result.add(new ListItemDTO(4, ResourcesUtil.getString(R.string.walkthrough_setup_for_40515_step6), false));

		return result;
	}

	/**
	 * No checks are made: any number, a null description or a duplicate number is accepted as
	 * given.
	 */
	public ListItemDTO(final int number, final String description, final boolean browseable)
	{
		mNumber = number;
		mDescription = description;
		mBrowseable = browseable;
	}

	public int getNumber()
	{
		return mNumber;
	}

	public String getDescription()
	{
		return mDescription;
	}

	public boolean isBrowseable()
	{
		return mBrowseable;
	}

	@Override
	public String toString()
	{
		// Debug text only; the description is quoted but not escaped.
		return "ListItemDTO {" +
		       "mNumber=" + mNumber +
		       ", mDescription='" + mDescription + '\'' +
		       ", mBrowseable=" + mBrowseable +
		       '}';
	}
}
