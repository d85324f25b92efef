package modules.AtacPurchaseModule.AttackPurchaseDataManagers;

import android.content.Context;

import app.account.AutomaticLogout;

import app.resources.StringResources;

import app.security.SecurityHelper;

import exceptions.AutomaticLogoutException;
import exceptions.InvalidParametersException;
import exceptions.SDKNotInitializedException;

import support.VmtLog;

import app.servertime.ServerTimeUtils;

import java.util.Date;

/**
 * 
 * Request built as :
 * purchaseUrl?UserID={1}&SessionID={2}&Timestamp={3}&Lang={4}&Hash={5}
 * 
 * where {1} = user ID
 *       {2} = stored guid
 *       {3} = server time in milliseconds
 *       {4} = language
 *       {5} = hash of the parameters above and the connection key
 */
public class TicketTokenRequest {

	private Context context;
	private String purchaseUrl;
	private long userId;
	private String sessionId;
	private String lang;

	public TicketTokenRequest(Context context) throws SDKNotInitializedException, PurchaseProcessException {
		if(context == null){
			throw new SDKNotInitializedException();
		}
		this.context = context;
		// The URL is read once here, so one saved after construction is not used, and a missing
		// one makes construction fail.
		this.purchaseUrl = PurchaseDataStore.getPurchaseUrl(context);
	}

	/**
	 * Builds the final request URL based on
	 * <ul>
	 *     <li>purchaseUrl</li>
	 *     <li>userId</li>
	 *     <li>sessionId</li>
	 *     <li>Hash</li>
	 *     <li>Lang</li>
	 *     <li>Timestamp</li>
	 * </ul>
	 * @return the built url
	 */
	public String buildUrl() throws AutomaticLogoutException, InvalidParametersException, SDKNotInitializedException, PurchaseProcessException {
		// The logout check runs before anything is built, so no URL is produced for a session that
		// has just been ended.
		if(AutomaticLogout.checkAndLogout(context)){
			throw new AutomaticLogoutException();
		}

		// Checks run in query order, so the first missing value decides the exception: userId,
		// then sessionId, then lang.
		StringBuilder buildRequest = new StringBuilder();

		// The timestamp is taken once and reused in both the query and the hash, so the two always
		// carry the same value.
		long TimeStamp = new Date(ServerTimeUtils.getServerTimeMillis(0)).getTime();

		buildRequest.append(purchaseUrl);

		// ?userID
		if (userId != 0L) {
			buildRequest.append("?")
					.append("UserID=%PH%".replace("%PH%", Long.toString(this.userId)));
		} else {
			throw new InvalidParametersException();
		}

		// &sessionId
		if (this.sessionId != null) {
			buildRequest.append("&")
					.append("SessionID=%PH%".replace("%PH%", this.sessionId));
		} else {
			throw new PurchaseProcessException("GUID Exception");
		}

		// &TimeStamp
		buildRequest.append("&")
				.append("Timestamp=%PH%".replace("%PH%", Long.toString(TimeStamp)));

		// &lang
		if (this.lang != null) {
			buildRequest.append("&")
					.append("Lang=%PH%".replace("%PH%", this.lang));
		} else {
			throw new PurchaseProcessException("Lang Exception");
		}

		// &hash
		buildRequest.append("&")
				.append("Hash=%PH%".replace("%PH%", computeHash(Long.toString(this.userId), this.sessionId, Long.toString(TimeStamp), this.lang)));

		VmtLog.debug("generated ticket token request URL");

		return buildRequest.toString();
	}
	
	/**
	 * generates the hash 
	 * @param userId the user identifier
	 * @param sessionId the stored guid
	 * @param TimeStamp the timestamp while creating the hash
	 * @param lang the language
	 * @return the string representing in SHA-256 format the input parameters. Notice the 
	 * string used to compute the hash usually <b>is not the same of this input parameters</b>, a key is appended to them. 
	 */
	private String computeHash(String userId, String sessionId, String TimeStamp, String lang) {
		// Fields are joined with no separator, in the query order, then the key is appended. For
		// example, userId 42, session "ab", time 1000 and lang "en" give "42ab1000en" followed by
		// the key. Reordering the fields changes the hash.
		String buildString = userId + sessionId + TimeStamp + lang + context.getString(StringResources.web_logic_connection_key);

		return SecurityHelper.sha256Hex(buildString);
	}

	/**
	 * returns the ticket token endpoint from the resources
	 * @return the endpoint url
	 */
	public static String getEndpointUrl(Context context){
		return context.getString(StringResources.get_ticket_token_endpoint_url);
	}

	/**
	 * sets the user ID
	 * @param userId the User ID
	 * @return this request with the user ID set
	 */
	public TicketTokenRequest setUserId(long userId) {
		this.userId = userId;
		return this;
	}

	/**
	 * sets the guid
	 * @param sessionId the stored guid
	 * @return this request with the guid set
	 */
	public TicketTokenRequest setSessionId(String sessionId) {
		this.sessionId = sessionId;
		return this;
	}
	
	/**
	 * sets the language used
	 * @param lang the language used
	 * @return this request with the language set
	 */
	public TicketTokenRequest setLang(String lang) {
		this.lang = lang;
		return this;
	}
}
