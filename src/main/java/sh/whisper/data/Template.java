/*
 * Plain mutable holder for a template's HTML, name, delay, cohort and heart flag, with no logic.
 */
package sh.whisper.data;

public class Template {
    public String html;
    public String name;
    public int delay;
    public String cohort;
    public boolean heart;

}
