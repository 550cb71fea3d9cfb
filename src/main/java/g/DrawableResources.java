package g;

/**
 * These fields are static but not final, so any code can reassign the ids at runtime. The
 * notification drawables take consecutive values from 2131231085 to 2131231096.
 */
public abstract class DrawableResources {
   /**
    * Resource 'abc_vector_test' has a type of drawable, with value 2131230804.
    */
   public static int abc_vector_test = 2131230804;
   /**
    * Resource 'notification_action_background' has a type of drawable, with value 2131231085.
    */
   public static int notification_action_background = 2131231085;
   /**
    * Resource 'notification_bg' has a type of drawable, with value 2131231086.
    */
   public static int notification_bg = 2131231086;
   /**
    * Resource 'notification_bg_low' has a type of drawable, with value 2131231087.
    */
   public static int notification_bg_low = 2131231087;
   /**
    * Resource 'notification_bg_low_normal' has a type of drawable, with value 2131231088.
    */
   public static int notification_bg_low_normal = 2131231088;
   /**
    * Resource 'notification_bg_low_pressed' has a type of drawable, with value 2131231089.
    */
   public static int notification_bg_low_pressed = 2131231089;
   /**
    * Resource 'notification_bg_normal' has a type of drawable, with value 2131231090.
    */
   public static int notification_bg_normal = 2131231090;
   /**
    * Resource 'notification_bg_normal_pressed' has a type of drawable, with value 2131231091.
    */
   public static int notification_bg_normal_pressed = 2131231091;
   /**
    * Resource 'notification_icon_background' has a type of drawable, with value 2131231092.
    */
   public static int notification_icon_background = 2131231092;
   /**
    * Resource 'notification_template_icon_bg' has a type of drawable, with value 2131231093.
    */
   public static int notification_template_icon_bg = 2131231093;
   /**
    * Resource 'notification_template_icon_low_bg' has a type of drawable, with value 2131231094.
    */
   public static int notification_template_icon_low_bg = 2131231094;
   /**
    * Resource 'notification_tile_bg' has a type of drawable, with value 2131231095.
    */
   public static int notification_tile_bg = 2131231095;
   /**
    * Resource 'notify_panel_notification_icon_bg' has a type of drawable, with value 2131231096.
    */
   public static int notify_panel_notification_icon_bg = 2131231096;
}
