package callelia.christmaswishes.greeting;

public class CalleliaApps_const {

	public static boolean isActive_adMob = true;

	// Placeholder: the app's own ad unit goes here
	public static final String FB_INTRESTITIAL_AD_PUB_ID = "000000000000000_000000000000000";

	/**
	 * Html.fromHtml turns these tags into the underlined text of the privacy link.
	 */
	public static final String ADS_BY = "<u>Privacy Policy</u>";
}
