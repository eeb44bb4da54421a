package ai.brireno.medialabanalytics;

public final class R {
  private R() {
    // NOOP
  }

  public static final class color {
    private color() {
      // NOOP
    }

    public static final int black = 0x7f06006c;

    public static final int purple_200 = 0x7f0603ca;

    public static final int purple_500 = 0x7f0603cb;

    public static final int purple_700 = 0x7f0603cc;

    public static final int teal_200 = 0x7f0603e2;

    public static final int teal_700 = 0x7f0603e3;

    public static final int white = 0x7f0603e8;
  }

  public static final class drawable {
    private drawable() {
      // NOOP
    }

    public static final int ic_launcher_background = 0x7f08028b;

    public static final int ic_launcher_foreground = 0x7f08028c;
  }

  public static final class mipmap {
    private mipmap() {
      // NOOP
    }

    public static final int ic_launcher = 0x7f100001;

    public static final int ic_launcher_round = 0x7f100002;
  }

  public static final class string {
    private string() {
      // NOOP
    }

    public static final int app_name = 0x7f130069;
  }

  public static final class style {
    private style() {
      // NOOP
    }

    public static final int Theme_BrireNoAnalytics = 0x7f140301;
  }
}
