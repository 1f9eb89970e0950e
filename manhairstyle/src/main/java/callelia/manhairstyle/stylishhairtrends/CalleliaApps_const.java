package callelia.manhairstyle.stylishhairtrends;

public class CalleliaApps_const {

	/**
	 * When false, the exit screen sets no ad unit or listener and never loads an interstitial.
	 */
	public static boolean isActive_adMob = true;

	// Placeholder: the app's own ad unit goes here
	public static final String INTRESTITIAL_AD_PUB_ID = "ca-app-pub-0000000000000000/0000000000";

	/**
	 * Rendered through Html.fromHtml as the underlined privacy link text.
	 */
	public static final String ADS_BY = "<u>Privacy Policy</u>";
}
