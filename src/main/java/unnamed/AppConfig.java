/*
 * Holds application-wide settings as public static fields that any class can read and reassign:
 * service endpoints, a recording time limit, paging and category counters, and alert switches.
 * Nothing here synchronises access, so a value changed by one screen or thread is simply what the
 * next reader sees.
 */
package unnamed;

public final class AppConfig 
{
  /**
   * Upper bound in seconds for a voice recording; RecordThread counts down from it once per
   * second, so with 50 the tooltip shows 49 after the first second.
   */
  public static int recordSeconds = 50;
  
  public static String domain = "portal.example";
  public static String host = "portal.example";
  public static String baseUrl = "http://www.portal.example/app/";
  
  public static String voiceAdUrl = "http://www.portal.example/app/voiceadvertise/advert.wav";
  
  /**
   * Derived URLs are concatenated once, when the class initialises, so reassigning baseUrl
   * afterwards leaves them on the old base; most end in '?' or '=' so callers append a query
   * value.
   */
  public static String verifyUrl = baseUrl + "verify.php?";
  
  public static String forgotPasswordUrl = "http://portal.example/dc/getpwd.php";
  public static String editProfileUrl = "http://portal.example/edit/index.php?";
  
  public static String addFriendUrl = baseUrl + "addFriends.php?id=";
  public static String deleteFriendUrl = baseUrl + "deleteFriends.php?id=";
  public static String getUsernameUrl = baseUrl + "getusername.php?id=";
  public static String getIdUrl = baseUrl + "getid.php?username=";

  public static String matrimonyProfileUrl = baseUrl + "getMProfile.php?id=";
  public static String datingProfileUrl = baseUrl + "getDProfile.php?id=";
  public static String matrimonySearchUrl = baseUrl + "searchMProfile.php?id=";
  public static String datingSearchUrl = baseUrl + "searchDProfile.php?id=";
  
  public static String uploadMessageUrl = baseUrl + "uploadMessage.php?id=";
  public static String friendsListUrl = baseUrl + "getFriendsList.php?id=";
  public static String inboxUrl = baseUrl + "getInbox.php?id=";
  public static String deleteMessageUrl = baseUrl + "deleteMessage.php?id=";
  public static String cricketNewsUrl = baseUrl + "cricketNews.php";
  public static String jokes2Url = baseUrl + "jokes2.php";
  
  public static String jokeCategoryId = "0";
  public static int jokePage = 0;
  public static String loginStoreName = "myLogin";
  
  public static String feedType = "";
  public static int categoryPage = 0;
  public static int filePage = 0;
  public static String downloadCategory = "";
  
  public static boolean vibrateAlert = false;
  public static boolean backlightAlert = false;
  
  public static boolean voiceAlert = false;
}
