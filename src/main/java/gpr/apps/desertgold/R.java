package gpr.apps.desertgold;

public final class R {
    public static final class array {
        public static final int dtype=0x7f070000;
        public static final int fsound=0x7f070001;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int d=0x7f020000;
        public static final int d1=0x7f020001;
        public static final int d10=0x7f020002;
        public static final int d2=0x7f020003;
        public static final int d3=0x7f020004;
        public static final int d4=0x7f020005;
        public static final int d5=0x7f020006;
        public static final int d6=0x7f020007;
        public static final int d7=0x7f020008;
        public static final int d8=0x7f020009;
        public static final int d9=0x7f02000a;
        public static final int db=0x7f02000b;
        public static final int db1=0x7f02000c;
        public static final int db10=0x7f02000d;
        public static final int db2=0x7f02000e;
        public static final int db3=0x7f02000f;
        public static final int db4=0x7f020010;
        public static final int db5=0x7f020011;
        public static final int db6=0x7f020012;
        public static final int db7=0x7f020013;
        public static final int db8=0x7f020014;
        public static final int db9=0x7f020015;
        public static final int dc=0x7f020016;
        public static final int dg=0x7f020017;
        public static final int dg1=0x7f020018;
        public static final int dg10=0x7f020019;
        public static final int dg2=0x7f02001a;
        public static final int dg3=0x7f02001b;
        public static final int dg4=0x7f02001c;
        public static final int dg5=0x7f02001d;
        public static final int dg6=0x7f02001e;
        public static final int dg7=0x7f02001f;
        public static final int dg8=0x7f020020;
        public static final int dg9=0x7f020021;
        public static final int dt=0x7f020022;
        public static final int dti=0x7f020023;
        public static final int ic_menu_preferences=0x7f020024;
        public static final int ic_menu_search=0x7f020025;
        public static final int icon=0x7f020026;
        public static final int sound=0x7f020027;
        public static final int transparente=0x7f020028;
    }
    public static final class id {
        public static final int B_G=0x7f080006;
        public static final int B_R=0x7f080004;
        public static final int Desert=0x7f080000;
        public static final int V1=0x7f080001;
        public static final int V2=0x7f080002;
        public static final int V3=0x7f080005;
        public static final int V4=0x7f080007;
        public static final int textView1=0x7f080008;
        public static final int x1=0x7f080003;
    }
    public static final class layout {
        public static final int main=0x7f030000;
    }
    public static final class raw {
        public static final int recarga=0x7f050000;
        public static final int t=0x7f050001;
        public static final int t2=0x7f050002;
        public static final int t3=0x7f050003;
        public static final int tic=0x7f050004;
    }
    public static final class string {
        public static final int Vacio=0x7f060001;
        public static final int app_name=0x7f060000;
        public static final int black=0x7f060006;
        public static final int chromed=0x7f060004;
        public static final int cs=0x7f06000a;
        public static final int displaysettings=0x7f06000f;
        public static final int fire=0x7f06000c;
        public static final int firing=0x7f060014;
        public static final int gold=0x7f060002;
        public static final int gray=0x7f060005;
        public static final int moreapps=0x7f06000e;
        public static final int moresettings=0x7f060017;
        public static final int normal=0x7f060008;
        public static final int power=0x7f060009;
        public static final int restante=0x7f06000b;
        public static final int select=0x7f060011;
        public static final int selectfiring=0x7f060015;
        public static final int settings=0x7f06000d;
        public static final int shake=0x7f060019;
        public static final int showbull=0x7f060012;
        public static final int soundsettings=0x7f060013;
        public static final int style=0x7f060010;
        public static final int tiger=0x7f060003;
        public static final int timer=0x7f06001a;
        public static final int toy=0x7f060007;
        public static final int vibrar=0x7f060018;
        public static final int volumen=0x7f060016;
    }
    public static final class xml {
        public static final int preferences=0x7f040000;
    }
}
