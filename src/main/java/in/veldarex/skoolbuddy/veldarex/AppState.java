package in.veldarex.skoolbuddy.veldarex;

import java.util.ArrayList;
import java.util.List;

/**
 * The values the screens share: set by one screen and read by the next.
 */
public class AppState {

    // Preferences file that keeps the registration.
    public static String prefsName = "TickTube";

    // Signed-in user, from the registration file or the preferences.
    public static String collectionSuffix = "";
    public static String userName = "";
    /**
     * Put after collectionSuffix to name the user collection: suffix "7" and type "a" give
     * "user7a", type "c" gives "user7c". Other collections take the suffix alone, as in "path7".
     */
    public static String userType = "";
    public static String displayName = "";
    public static String deviceCode = "";
    public static String savedPin = "";
    public static String enteredPin = "";

    // Children read from help.csv, one entry per child in each list.
    public static List<String> childName = new ArrayList<>();
    public static List<Integer> childRoll = new ArrayList<>();
    public static List<String> childClass = new ArrayList<>();
    public static List<String> childPath = new ArrayList<>();
    /**
     * The four lists above are read by index: entry k in each belongs to the same child.
     */
    public static int childCount = 0;

    // Create, edit, assign and open-ticket flows.
    public static String pathName = "";
    public static String selectedClass = "";
    public static String sectionName = "";
    /**
     * userIds, userNames and dockTimes are filled together, so index k in all three is the same
     * user. dockTimes[k] is that user's end_dock_time minus start_dock_time.
     */
    public static List<String> userIds = new ArrayList<>();
    public static List<String> userNames = new ArrayList<>();
    public static List<Integer> dockTimes = new ArrayList<>();
    public static String ticketId = "";
    public static String customerId = "";
    public static long userLevel = 0;

    // Closed tickets.
    public static String selectedPath = "";
    public static String selectedTicketType = "";
    public static String startDay = "";
    public static String startMonth = "";
    public static String startYear = "";
    public static String endDay = "";
    public static String endMonth = "";
    public static String endYear = "";

    // Parent flows: the chosen child.
    public static String selectedChildPath = "";
    public static String selectedStudentName = "";
    public static String selectedChildClass = "";

    // Selections cleared when the drawer changes screen.
    public static int selectedIndex = 0;
    public static int selectedCount = 0;
    public static List<String> pathStops = new ArrayList<>();
    public static List<Integer> stopTimes = new ArrayList<>();
    public static List<String> pathList = new ArrayList<>();
    public static String selectedStop = "";
    public static String selectedTime = "";
    public static String selectedUser = "";
    public static String selectedRole = "";
    public static String selectedTicket = "";
    public static String selectedChild = "";
    public static String selectedStatus = "";
    public static String selectedMessage = "";
    /**
     * Unlike the other ints, this one starts at -1, and clearing it puts it back to -1.
     */
    public static int selectedDate = -1;
}
