/*
 * Validates player-entered animal and zoo names and, on rejection, can show a short toast at the
 * top centre giving the reason. Both checks reject empty text and text containing any forbidden
 * symbol. Zoo names are also capped at 32 characters, while animal names have no length limit
 * here. Zoo names can be checked silently or with a toast. Animal names get a toast on a symbol
 * failure but not on empty input.
 */
package com.meldelix.zooville.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.meldelix.mobile.localization.ZMLocalization;
import com.meldelix.zooville.views.CurrencyToastView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NameValidator
{

	private static final String UNALLOWED_CHARS_REGEX_ANIMAL = "[<>\";:\\[\\]{}|\\\\/+=%^()~@#*]";
	private static final String UNALLOWED_CHARS_REGEX = "[<>\";:\\[\\]{}|\\\\/+=%^()~@#*]";

	private static final int ZOO_NAME_MAX_LENGTH = 32;

	public static boolean isAnimalNameValid(String animalName, ZMLocalization zml, Context context)
	{
		boolean isNameValid = false;
		if (!TextUtils.isEmpty(animalName))
		{
			if (NameValidator.containsInvalidCharacters(animalName, UNALLOWED_CHARS_REGEX_ANIMAL))
			{
				showComplainingToast(context, zml.translate("Main","NoSymbolsAllowedInName"));
			}
			else
			{
				isNameValid = true;
			}
		}
		return isNameValid;
	}

	public static boolean isZooNameValidWithComplaintToast(String zooName, ZMLocalization localization, Context context)
	{
		return isZooNameValid(zooName, true, localization, context);
	}

	public static boolean isZooNameValid(String zooName)
	{
		return isZooNameValid(zooName, false, null, null);
	}

	private static boolean isZooNameValid(String zooName, boolean showComplaintToast, ZMLocalization localizer, Context context)
	{
		boolean isValid      = false;
		// A toast needs both a localizer and a context, so the one-argument isZooNameValid, which
		// passes nulls, never shows one.
		boolean shouldComplain = (showComplaintToast && (localizer != null) && (context != null));

		// Checks run in order and only the first failure is reported; a 40-character name
		// containing '#' gets the TooManyCharacters message only.
		if (TextUtils.isEmpty(zooName))
		{
			if (shouldComplain)
			{
				showComplainingToast(context, localizer.translate("Main","EmptyZooName"));
			}
		}
		else if (zooName.length() > ZOO_NAME_MAX_LENGTH)
		{
			if (shouldComplain)
			{
				showComplainingToast(context, localizer.translate("Main", "TooManyCharacters", "characterCount", ZOO_NAME_MAX_LENGTH));
			}
		}
		else if ( containsInvalidCharacters(zooName, UNALLOWED_CHARS_REGEX) )
		{
			if (shouldComplain)
			{
				showComplainingToast(context, localizer.translate("Main", "NoSymbolsAllowedInName"));
			}
		}
		else
		{
			isValid = true;
		}
		return isValid;
	}

	private static boolean containsInvalidCharacters(String name, String unallowedCharacterRegex)
	{
		// find succeeds on a single forbidden character anywhere in the name, so "Zoo#1" is
		// rejected. The pattern is compiled again on every call.
		Pattern pattern = Pattern.compile(unallowedCharacterRegex, Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(name);

		return matcher.find();
	}

	private static void showComplainingToast(Context context, String reasonToComplain)
	{
		// Reuses the currency toast layout with its currency row hidden, so only the reason text
		// shows.
		CurrencyToastView toastView = new CurrencyToastView(context);
		toastView.setTitle(reasonToComplain);
		toastView.setCurrenciesVisible(false);

		Toast toast = new Toast(context);
		toast.setView(toastView);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, 0);
		toast.show();
	}
}
