package br.com.velvivik;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int facebook=0x7f020000;
        public static final int icon=0x7f020001;
    }
    public static final class id {
        public static final int chkExecutaAutomaticamente=0x7f060006;
        public static final int chkLimpaCache=0x7f060004;
        public static final int chkLimpaTodosProcessos=0x7f060005;
        public static final int chkVibrarCadaExecucao=0x7f060008;
        public static final int closeBtnWidget=0x7f060002;
        public static final int closebtnTela=0x7f060009;
        public static final int configuretxt=0x7f060003;
        public static final int imgBtnFacebook=0x7f06000a;
        public static final int imgBtnVersaoPro=0x7f06000b;
        public static final int layoutGeralId=0x7f060000;
        public static final int linearLayoutId=0x7f060001;
        public static final int seekHoras=0x7f060007;
    }
    public static final class layout {
        public static final int main=0x7f030000;
        public static final int secundario=0x7f030001;
        public static final int taskcloseall=0x7f030002;
    }
    public static final class string {
        public static final int allApplicationsWasClosed=0x7f050002;
        public static final int allApplicationsWasnotClosed=0x7f050003;
        public static final int app_name=0x7f050000;
        public static final int avaiable_ram_after=0x7f050011;
        public static final int avaiable_ram_before=0x7f050010;
        public static final int avisaVersaoPro=0x7f05001e;
        public static final int avisoVersaoPro=0x7f050019;
        public static final int captionExecutaAutomaticamente=0x7f05001c;
        public static final int captionLimpaCache=0x7f05001a;
        public static final int captionLimpaProcessos=0x7f05001b;
        public static final int captionNumHoras=0x7f05001d;
        public static final int captionVibrarCadaExecucao=0x7f050021;
        public static final int checkCloseAutomatico=0x7f050016;
        public static final int close=0x7f05000f;
        public static final int closeAllExplain=0x7f05000c;
        public static final int closeBtn=0x7f050022;
        public static final int close_application=0x7f05000d;
        public static final int configureLabel=0x7f050006;
        public static final int confirm=0x7f050009;
        public static final int contato=0x7f050015;
        public static final int dica_donate=0x7f050018;
        public static final int dica_donate_link=0x7f050017;
        public static final int doesntAskAgain=0x7f050012;
        public static final int facebook=0x7f05001f;
        public static final int listApplicationsOpenedBtn=0x7f050001;
        public static final int minutesLabel=0x7f050007;
        public static final int msg_closing_all_applications=0x7f05000b;
        public static final int msg_exception_naoTratada=0x7f050008;
        public static final int msg_input_minute=0x7f05000a;
        public static final int msg_unhandled_exception=0x7f050005;
        public static final int noOpenedApplications=0x7f050004;
        public static final int ok=0x7f05000e;
        public static final int use_como_widget=0x7f050013;
        public static final int widget_conselho=0x7f050014;
        public static final int versaoPro=0x7f050020;
    }
    public static final class xml {
        public static final int watch_widget_provider=0x7f040000;
    }
}
