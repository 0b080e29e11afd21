/*
 * Immutable description of one shrink job: the source image path, the output path, and the size
 * the decoded image should roughly fit.
 */
package com.obbevex.randivonal.util;

public class ShrinkImageRequest {
	
	private String _source;
	private String _target;
	private int _targetWidth;
	private int _targetHeight;
	
	public ShrinkImageRequest(String source, String target, int targetWidth, int targetHeight) {
		_source = source;
		_target = target;
		_targetWidth = targetWidth;
		_targetHeight = targetHeight;
	}
	
	public String getSource() {
		return _source;
	}
	
	public String getTarget() {
		return _target;
	}
	
	public int getTargetWidth() {
		return _targetWidth;
	}
	
	public int getTargetHeight() {
		return _targetHeight;
	}
}
