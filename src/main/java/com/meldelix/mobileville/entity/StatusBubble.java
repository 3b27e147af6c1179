/*
 * Data behind a status bubble overlay: it holds the type, the caption text, and the icon and
 * caption visibility. Each setter pushes its change to the attached StatusBubbleVisual through
 * refresh.
 */
package com.meldelix.mobileville.entity;

import com.meldelix.mobileville.renderer.entity.visual.VisualData;
import com.meldelix.mobileville.visual.StatusBubbleVisual;

public class StatusBubble extends VisualData
{
	private static final String TAG = StatusBubble.class.getSimpleName();

 public enum StatusBubbleType 
 {
  CLICKABLE,
  GUITAR_PICK
 }

 private StatusBubbleType _bubbleType;
 private String _captionText;
 private boolean _iconVisible;
 private boolean _captionVisible;

 public StatusBubble()
 {
  // The no-argument form makes a GUITAR_PICK bubble; both constructors make it untouchable.
  this(StatusBubbleType.GUITAR_PICK);
 }

 public StatusBubble(StatusBubbleType type)
 {
  _bubbleType = type;
  setTouchable(false);
 }

	@Override
	public StatusBubbleVisual getVisual()
	{
		// Casts the inherited visual, so a visual of another type attached here throws
		// ClassCastException.
		return (StatusBubbleVisual) super.getVisual();
	}

 public StatusBubbleType getType()
 {
  return _bubbleType;
 }

 public void setIconVisible(boolean visible)
 {
  _iconVisible = visible;
  refresh();
 }

 public boolean isIconVisible()
 {
  return _iconVisible;
 }

 public void setCaptionText(String captionText)
 {
  _captionText = captionText;
  refresh();
 }

 public String getCaptionText()
 {
  return _captionText;
 }


 public void setCaptionVisible(boolean visible)
 {
  _captionVisible = visible;
  refresh();
 }

 public boolean isCaptionVisible()
 {
  return _captionVisible;
 }

 public void refresh()
 {
  final StatusBubbleVisual visual = getVisual();
  // With no visual attached, changes are only stored until a visual exists.
  if ( visual != null )
  {
   visual.update();
  }
 }
}
