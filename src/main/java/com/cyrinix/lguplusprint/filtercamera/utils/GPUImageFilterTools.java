package com.cyrinix.lguplusprint.filtercamera.utils;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;

public class GPUImageFilterTools {
	/**
	 * Drives a filter from the editors' 0..20 slider, 10 being the filter's neutral setting:
	 * exposure -1..+1, vignette start 0 (strongest) .. 0.75 (none).
	 */
	public static class FilterAdjuster {
		private final GPUImageFilter m_filter;

		public FilterAdjuster(GPUImageFilter filter) {
			m_filter = filter;
		}

		public void adjust(int progress) {
			if (m_filter instanceof GPUImageExposureFilter)
				((GPUImageExposureFilter) m_filter).setExposure((progress - 10) / 10f);
			else if (m_filter instanceof GPUImageVignetteFilter)
				((GPUImageVignetteFilter) m_filter).setVignetteStart(progress / 20f * 0.75f);
		}
	}
}
