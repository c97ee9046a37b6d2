package unnamed;

public final class AppConfig 
{
  public static int recordSeconds = 50;
  
  public static String domain = "portal.example";
  public static String host = "portal.example";
  public static String baseUrl = "http://www.portal.example/app/";
  
  public static String voiceAdUrl = "http://www.portal.example/app/voiceadvertise/advert.wav";
  
  public static String verifyUrl = baseUrl + "verify.php?";
  
  public static String forgotPasswordUrl = "http://portal.example/dc/getpwd.php";
  public static String editProfileUrl = "http://portal.example/edit/index.php?";
  
  public static String addFriendUrl = baseUrl + "addFriends.php?id=";
  public static String deleteFriendUrl = baseUrl + "deleteFriends.php?id=";
  public static String getUsernameUrl = baseUrl + "getusername.php?id=";
  public static String getIdUrl = baseUrl + "getid.php?username=";

  public static String myProfileUrl = baseUrl + "getMProfile.php?id=";
  public static String detailProfileUrl = baseUrl + "getDProfile.php?id=";
  public static String searchMaleUrl = baseUrl + "searchMProfile.php?id=";
  public static String searchDetailUrl = baseUrl + "searchDProfile.php?id=";
  
  public static String uploadMessageUrl = baseUrl + "uploadMessage.php?id=";
  public static String friendsListUrl = baseUrl + "getFriendsList.php?id=";
  public static String inboxUrl = baseUrl + "getInbox.php?id=";
  public static String deleteMessageUrl = baseUrl + "deleteMessage.php?id=";
  public static String cricketNewsUrl = baseUrl + "cricketNews.php";
  public static String jokes2Url = baseUrl + "jokes2.php";
  
  public static String loggedInId = "0";
  public static int loginState = 0;
  public static String loginStoreName = "myLogin";
  
  public static String lastMessage = "";
  public static int pageCount = 0;
  public static int selectedIndex = 0;
  public static String statusText = "";
  
  public static boolean isRecording = false;
  public static boolean isReplaying = false;
  
  public static boolean debugMode = false;
}
