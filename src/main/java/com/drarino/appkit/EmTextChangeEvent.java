/*
 * An event carrying a piece of text, published under the topic "text-change" with priority Never.
 */
package com.drarino.appkit;

public class EmTextChangeEvent extends EmEvent {
    private String _text;

    public EmTextChangeEvent(String text){
        this._text = text;
    }

    public String getText(){
        return this._text;
    }

    @Override
    String getTopic() {
        return "text-change";
    }

    @Override
    EmEvent.EmEventPriority getEventPriority() {
        return EmEventPriority.Never;
    }
}
