package es.mitera.fveviews;

/**
 * Automatic generated class. Please no modify!
 * 
 */
public final class R {

    public static final class color {
        public static final int green=0x7f070003;
    }
    public static final class drawable {
        public static final int black_button=0x7f02005c;
        public static final int btn_darkgrey=0x7f02005f;
        public static final int btn_darkgrey_highlighted=0x7f020060;
        public static final int btn_darkgrey_pressed=0x7f020063;
        public static final int btn_lightgrey=0x7f020066;
        public static final int btn_lightgrey_highlighted=0x7f020067;
        public static final int btn_lightgrey_pressed=0x7f020069;
        public static final int btn_purple=0x7f02006b;
        public static final int btn_purple_highlighted=0x7f02006c;
        public static final int btn_purple_pressed=0x7f02006d;
        public static final int dialogvfwindow=0x7f020077;
        public static final int exiticonalphasmal=0x7f02007e;
        public static final int facebook_icon=0x7f02007f;
        public static final int fve_logo_rojo=0x7f020080;
        public static final int gradient_top_bar=0x7f020083;
        public static final int purple_button=0x7f0200a4;
        public static final int twitter_icon=0x7f0200b2;
        public static final int vodafone_logo=0x7f0200b6;
        public static final int white_button=0x7f0200ba;
    }

    public static final class id {
        public static final int TextViewHeader1=0x7f0a0089;
        public static final int buttonDialogAceptar=0x7f0a0090;
        public static final int buttonDialogCancelar=0x7f0a008f;
        public static final int buttonDialogFacebook=0x7f0a00b9;
        public static final int buttonDialogSalir=0x7f0a00bb;
        public static final int buttonDialogTwitter=0x7f0a00ba;
        public static final int cabecera=0x7f0a008c;
        public static final int customfvedialog=0x7f0a00b4;
        public static final int followText=0x7f0a00b6;
        public static final int fvelogo=0x7f0a00b5;
        public static final int imageView1=0x7f0a0088;
        public static final int layoutButtons=0x7f0a008e;
        public static final int layoutButtonsExit=0x7f0a00b8;
        public static final int layouttext=0x7f0a008d;
        public static final int optionsLayout=0x7f0a009f;
        public static final int radioButton1=0x7f0a00b7;
        public static final int termsandcondi=0x7f0a008b;
    }
    public static final class layout {
        public static final int custombar=0x7f030027;
        public static final int dialog_init=0x7f030028;
        public static final int lfv_dialog=0x7f03002f;
    }

    public static final class string {
        public static final int Acerca=0x7f0b0012;
        public static final int ButtonExit=0x7f0b0011;
        public static final int ButtonFacebook=0x7f0b000f;
        public static final int ButtonTwitter=0x7f0b0010;
        public static final int TitleBackDialog=0x7f0b000e;
        public static final int aceptar=0x7f0b0027;
        public static final int acercade1=0x7f0b001e;
        public static final int acercadetitulo1=0x7f0b001d;
        public static final int action_settings=0x7f0b0017;
        public static final int activarConexion=0x7f0b001f;
        public static final int cancel=0x7f0b001c;
        public static final int cancelar=0x7f0b0025;
        public static final int cargando=0x7f0b0026;
        public static final int conexionRed=0x7f0b0020;
        public static final int confSpinner=0x7f0b002c;
        public static final int dialogCheck=0x7f0b0015;
        public static final int errorConexion=0x7f0b0022;
        public static final int esperaConexion=0x7f0b0024;
        public static final int flash_version_player=0x7f0b002d;
        public static final int followTextDialog=0x7f0b002a;
        public static final int fundacion=0x7f0b002b;
        public static final int hello_world=0x7f0b0013;
        public static final int menu_settings=0x7f0b0014;
        public static final int notification_share_subject=0x7f0b0028;
        public static final int preference_name=0x7f0b001b;
        public static final int reconexion=0x7f0b0023;
        public static final int select_color=0x7f0b0019;
        public static final int terminosycondiciones=0x7f0b002f;
        public static final int textoradiobuttondialogfve=0x7f0b0029;
        public static final int title_activity_intent_service=0x7f0b0016;
        public static final int tituloterminos=0x7f0b002e;
        public static final int terminos_condiciones=0x7f0b001a;
		public static final int irA=0x7f0b0021;
		public static final int imagenVodafone=0x7f0b0018;

    }
    public static final class style {
        public static final int AppBaseTheme=0x7f0c0098;
        public static final int HeaderFont=0x7f0c0093;
        public static final int PrimaryFont=0x7f0c0094;
        public static final int Theme_Transparent=0x7f0c0092;
        public static final int AppTheme=0x7f0c0097;
        public static final int SubHeaderFont=0x7f0c0095;
        public static final int Theme_DialogCustom=0x7f0c0096;
    }
}
