/*
 * Turns a PrintOptionFlags object into a new PrintOptions, copying the retouch, border, gloss,
 * date and border-lock flags and choosing a fitting mode. A null source gives a PrintOptions with
 * its default values.
 */
package app.print;

import app.model3.PrintOptionFlags;
import app.model3.PrintOptions;

/** Maps print option flags to print options.
 */

public class PrintOptionMapper {
   public static PrintOptions toPrintsOption(PrintOptionFlags optionSrc)
    {
        PrintOptions printsOption = new PrintOptions();
        //Option check
       if(optionSrc!=null) {
           printsOption.setRetouch(optionSrc.isRetouch());
           printsOption.setBorder(optionSrc.isBorder());
           printsOption.setGloss(optionSrc.isGloss());
           printsOption.setPrintDate(optionSrc.isDatePrint());
           // Fitting true maps to "paperfull", and false maps to "imagefull".
           if (optionSrc.isFitting()) {
               printsOption.setFitting("paperfull");
           } else {
               printsOption.setFitting("imagefull");
           }
           printsOption.setImagefullBorderLock(optionSrc.isImagefullBorderLock());
       }
        return printsOption;
    }
}
