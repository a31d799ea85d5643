package com.cg.cgsw.dmp.objectcollection.Recertification;

import com.cg.cgsw.dmp.objectcollection.dto.DtoDocumentation;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;

/**
 * Tells whether a documentation falls under the KBV specification that took effect in the named
 * year and month, judged by its creation date (else its signed date).
 */
public class NewRecertificationHelper {

	private static final DateTimeFormatter FORMAT = DateTimeFormatter.ofPattern("yyyy.MM.dd");

	public static boolean isBK_2024_04(DtoDocumentation d) { return isOnOrAfter(d, 2024, 4); }

	public static boolean isCOPD_2024_02(DtoDocumentation d) { return isOnOrAfter(d, 2024, 2); }

	public static boolean isDocu_2021_07(DtoDocumentation d) { return isOnOrAfter(d, 2021, 7); }

	public static boolean isDM_2023_04(DtoDocumentation d) { return isOnOrAfter(d, 2023, 4); }

	public static boolean isKHK_2018_04(DtoDocumentation d) { return isOnOrAfter(d, 2018, 4); }

	public static boolean isKHK_2021_04(DtoDocumentation d) { return isOnOrAfter(d, 2021, 4); }

	/**
	 * True when the first parsable of latestCreated and signedDate is on or after the first of the month.
	 */
	private static boolean isOnOrAfter(DtoDocumentation d, int year, int month) {
		for (String date : new String[] { d.getAdminState().getLatestCreated(), d.getSignedDate() }) {
			if (date != null && !date.isEmpty()) {
				try {
					return !LocalDate.parse(date, FORMAT).isBefore(LocalDate.of(year, month, 1));
				} catch (DateTimeParseException e) {
					// try the next date
				}
			}
		}
		return false;
	}
}
