/*
 * Holds the 32-point DCT size and a normalization matrix that HashConsumer multiplies into each
 * coefficient, plus a static cosine table that HashConsumer fills on first use.
 */
package com.cybera.pixeq.cache;

public final class DctTransform {
	int N = 32;
	double[][] normalization;

	public DctTransform() {


		initNormalization();
		zigzagIndex();
	}

	/**
	 * Each cell is the product of per-axis factors c(i)·c(j), where c(0) = 1/√2 and c(k) = 1
	 * otherwise. For example, [0][5] = 1/√2 and [0][0] = 1/√2 · 1/√2 = 0.5.
	 */
	private void initNormalization() {
		// 初始化DCT归一化系数矩阵
		normalization = new double[N][N];

		for (int i = 1; i < N; i++) {
			for (int j = 1; j < N; j++) {
				normalization[i][j] = 1;
			}
		}
		for (int i = 0; i < N; i++) {
			normalization[i][0] = 1 / Math.sqrt(2.0);
			normalization[0][i] = 1 / Math.sqrt(2.0);
		}
		normalization[0][0] = 0.5;

	}

	private int[][] zigzagIndex() {
		int data_up = 0;
		int data_down = (N * (N - 1)) / 2;

		int temp[][] = new int[N][N];

		for (int i = 0; i < N; ++i) {
			if (i % 2 == 0) {
				int row = 0;
				for (int j = i; j >= 0; j--) {
					temp[row++][j] = data_up;
					data_up++;
				}

				int col = N - 1;
				for (int j = i; j < N; j++) {
					temp[col--][j] = data_down;
					data_down++;
				}

			} else {

				int col = 0;
				for (int j = i; j >= 0; j--) {
					temp[j][col++] = data_up;
					data_up++;
				}

				col = N - 1;
				for (int j = i; j < N; j++) {
					temp[j][col--] = data_down;
					data_down++;
				}

			}

		}

		return temp;
	}

	/**
	 * Filled lazily by HashConsumer with N·N values, where index i*N+j holds cos((2j+1)·i·π / 2N).
	 */
	static double[] cosTable;
}
