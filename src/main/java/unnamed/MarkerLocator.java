package unnamed;

/**
 * Locates marker centers and builds the axes used to map module coordinates onto the image from
 * three sorted reference points.
 */
public class MarkerLocator {

	/**
	 * Uses sorted[0] as origin, sorted[1] as the x end and sorted[2] as the y end; myindex picks
	 * which point's scale sets the unit, so it must be 0 to 2.
	 */
	protected static Axis computeTransform(final Point sorted[], int myindex) {

		final Point pointA = sorted[0];
		final Point pointB = sorted[1];
		final Point pointC = sorted[2];

		// x & y directions
		double angles_x[][] = computeDirections(sorted, true);
		double angles_y[][] = computeDirections(sorted, false);

		// x & y scales
		double scales_x[] = computeScales(sorted, angles_x, angles_y, true);
		double scales_y[] = computeScales(sorted, angles_x, angles_y, false);

		final PointSpan ab = new PointSpan(pointA, pointB);
		final PointSpan ac = new PointSpan(pointA, pointC);
		// Unit is the span length divided by the per-point scale, e.g. a span of 140 pixels at
		// scale 5 gives 28 units.
		final double a_unitX = ab.length() / scales_x[myindex];
		final double a_unitY = ac.length() / scales_y[myindex];

		final Axis a_axis = new Axis(pointA, pointB, pointC, a_unitX, a_unitY);
		return a_axis;
	}

	/**
	 * pixelCenters and moduleCenters must not be null
	 */
	public static Axis buildAxis(final Point[][] pixelCenters, Point[][] moduleCenters, int myri, int myci) {

		// we are looking for a row deltax
		// offsets are searched in the order 0, 1, -1, 2, -2, ...
		Line rowdeltax = null;
		{
			boolean foundrow = false;
			// The offset runs 0, 1, -1, 2, -2 and so on, so the nearest rows are tried first;
			// offsets that leave the grid are skipped, not ended on.
			for (int ri = 0; !foundrow && (ri < pixelCenters.length); ri = (ri <= 0) ? -ri + 1 : -ri) {
				int realri = ri;
				if (myri + ri < 0)
					continue;
				if (myri + ri >= pixelCenters.length)
					continue;
				else
					realri += myri;

				// The target cell at the starting column is read without a null check, so it must
				// hold a point whenever a neighbor is found.
				Point targetCenterX = pixelCenters[realri][myci];
				Point targetDeltaY = moduleCenters[realri][myci];

				boolean foundcol = false;
				// Starts at 1, so the own column is never used as the second point of the line.
				for (int ci = 1; !foundcol && (ci < pixelCenters.length); ci = (ci <= 0) ? -ci + 1 : -ci) {
					int realci = ci;
					if (myci + ci < 0)
						continue;
					else if (myci + ci >= pixelCenters.length)
						continue;
					else {
						realci += myci;
						Point base = pixelCenters[realri][realci];
						if (base == null) {
							continue;
						}
						Point deltaY = moduleCenters[realri][realci];

						Point second = base;

						// The line's delta is the y difference between the two neighbors' moduleCenters
						// values.
						double delta = deltaY.yi() - targetDeltaY.yi();

						rowdeltax = new Line(targetCenterX, second, delta);

						foundrow = true;
						foundcol = true;
					}
				}
			}
		}

		// we are looking for a col deltax
		Line coldeltax = null;
		{
			boolean foundcol = false;
			// Same nearest-first search as above with rows and columns swapped, producing the
			// column line from x differences.
			for (int ci = 0; !foundcol && (ci < pixelCenters.length); ci = (ci <= 0) ? -ci + 1 : -ci) {
				int realci = ci;
				if (myci + ci < 0)
					continue;
				if (myci + ci >= pixelCenters.length)
					continue;
				else
					realci += myci;

				Point targetCenterX = pixelCenters[myri][realci];
				Point targetDeltaX = moduleCenters[myri][realci];

				boolean foundrow = false;
				for (int ri = 1; !foundrow && (ri < pixelCenters.length); ri = (ri <= 0) ? -ri + 1 : -ri) {
					int realri = ri;
					if (myri + ri < 0)
						continue;
					else if (myri + ri >= pixelCenters.length)
						continue;
					else {
						realri += myri;
						Point base = pixelCenters[realri][realci];
						if (base == null) {
							continue;
						}
						Point deltaX = moduleCenters[realri][realci];

						Point second = base;

						double delta = deltaX.xi() - targetDeltaX.xi();

						coldeltax = new Line(targetCenterX, second, delta);

						foundrow = true;
						foundcol = true;
					}
				}
			}
		}

		// Either line stays null when no neighboring non-null cell exists in the grid.
		Axis a_axis = new Axis(coldeltax, rowdeltax);
		return a_axis;
	}

	protected static Point locateCenter(	final BitMatrix qr_code,
											Point center,
											final Axis axis,
											double modulesize,
											double mymodulecount,
											int minSamples,
											int mymarginx,
											int mymarginy) {

		Point result;
		// Starts the refinement with the caller's mymodulecount and repeat 1; when refinement fails
		// a copy of the center is returned unchanged.
		if ((result = refineCenter(qr_code, center, axis, modulesize, mymodulecount, 1, minSamples, mymarginx, mymarginy)) != null)
			return result;
		else
			return new Point(center);
	}

	/**
	 * it first estimates the center, if it is invalid, then it looks around for a possibly
	 * valid center. it retries at most 3 times before abandoning.
	 */
	private static Point refineCenter(	final BitMatrix qr_code,
										Point center,
										final Axis axis,
										double modulesize,
										double mymodulecount,
										int repeat,
										int minSamples,
										int mymarginx,
										int mymarginy) {

		// must be exactly the opposite BLACK2WHITE

		// 1: left, 2: right, 3: top, 4: bottom
		Point l1 = null, l2 = null, l3 = null, l4 = null;

		// consider the center as invalid TILL minSamples BLACK2WHITE + WHITE2BLACK is found and count it
		for (int direction = 0; direction < 4; direction++) {

			// Tracks the last pixel visited so steps that round to the same pixel are skipped
			// rather than counted twice.
			Point cur_center = new Point(center);

			int state = 0;		// 0: waiting for b2w, 1: waiting for w2b
			int count1 = 0, count2 = 0;	// used for the search loops

			// walks until both transitions are found or the image border is reached
			for (int mystep = 0; ; mystep++) {

				Point tmp = null;

				if (direction == 0) {
					// Directions 0 to 3 walk left, right, up and down; steps are divided by the
					// axis unit so each pixel step is a fraction of a unit.
					tmp = axis.move(center, -mystep / axis.unitX(), 0);
				} else if (direction == 1) {
					tmp = axis.move(center, mystep / axis.unitX(), 0);
				} else if (direction == 2) {
					tmp = axis.move(center, 0, -mystep / axis.unitY());
				} else {
					tmp = axis.move(center, 0, mystep / axis.unitY());
				}

				final int deltax = Math.abs(tmp.xi() - cur_center.xi());
				final int deltay = Math.abs(tmp.yi() - cur_center.yi());
				if ((deltax <= 0) && (deltay <= 0)) {
					// it is the same pixel as before, no need to reanalyze
					continue;
				}
				cur_center = tmp;

				// Reaching the image border in any direction abandons the whole refinement.
				if (tmp.xi() >= qr_code.width)
					return null;
				if (tmp.yi() >= qr_code.height)
					return null;
				if ((tmp.xi() < 0) || (tmp.yi() < 0))
					return null;

				final boolean val_ = qr_code.get(cur_center.xi(), cur_center.yi());
				boolean val = val_;

				{
					int cx = cur_center.xi(), cy = cur_center.yi();
					// if we are inside the main matrix
					if ((cx >= mymarginx) && (cx < (qr_code.width - mymarginx)) && (cy >= mymarginy) && (cy < (qr_code.height - mymarginy))) {
						int dark = 0;
						for (int xi = -mymarginx; xi <= mymarginx; xi++)
							for (int yi = -mymarginy; yi <= mymarginy; yi++) {
								final boolean vt = qr_code.get(cx + xi, cy + yi);
								if (vt)
									dark++;
							}
						final int expected = (2 * mymarginx + 1) * (2 * mymarginy + 1);
						final int threshold = (int) Math.round(DebugLog.threshold * expected);
						if (val && (dark <= threshold)) {
							val = !val;
						} else if (!val && (dark >= (expected - threshold))) {
							val = !val;
						}
					}
				}

				int thr = minSamples;
				// A direction ends only after minSamples false samples followed by minSamples
				// true samples; the counts need not be consecutive.
				if ((state == 0) && (val == false)) {
					count1++;
					if (count1 == thr) {
						state = 1;
					}
				} else if ((state != 0) && (val == true)) {
					count2++;
					if (count2 == thr) {
						if (direction == 0) {
							l1 = tmp;
						} else if (direction == 1) {
							l2 = tmp;
						} else if (direction == 2) {
							l3 = tmp;
						} else {
							l4 = tmp;
						}
						// move to the next direction
						break;
					}
				}
			}
		}

		// horizontal span between the left and right edges
		PointSpan ab = new PointSpan(l1, l2);
		// vertical span between the top and bottom edges
		PointSpan cd = new PointSpan(l3, l4);

		// find the longer and the shorter
		final double spanA = ab.length();
		// If any direction broke by border, null was already returned, so all four edge points are
		// set here.
		final double spanB = cd.length();
		double longer = spanA > spanB ? spanA : spanB;
		double shorter = spanA < spanB ? spanA : spanB;

		// acceptable tolerance, we are ALL human :)
		// difference between high edge and low edge should be less than 25%
		// warning: it should not be TOO low technically speaking.
		final double tolerance = longer * 0.25;

		// middle of the horizontal span
		Point ma = new Point((l1.x() + l2.x()) / 2, (l1.y() + l2.y()) / 2);
		// middle of the vertical span
		Point mb = new Point((l3.x() + l4.x()) / 2, (l3.y() + l4.y()) / 2);

		// arbitrarily set the center
		Point better_center;
		// the methods applied depend on the overall quality of the original center
		// derived from the distance between l1 and l2
		if (center.isInside(ma) && center.isInside(mb)) {
			// TODO: improvement is probably possible if ma and mb are too close together
			better_center = center;
		} else if (center.isInside(ma)) {
			// move from ma to mb by some %age
			// getting the line is simple
			Line bline = new Line(center, mb, 1.0);
			// Extends the line from center by one step of its length toward the middle of the
			// other span.
			better_center = bline.extend(center, 1.0);
		} else if (center.isInside(mb)) {
			// move from mb to ma by some %age
			Line aline = new Line(center, ma, 1.0);
			better_center = aline.extend(center, 1.0);
		} else {
			Axis deltaaxis = new Axis(center, ma, mb, 1.0, 1.0);
			better_center = deltaaxis.move(center, 1.0, 1.0);
		}

		// case when the two spans have about the same length
		if ((longer - shorter) < tolerance) {
			// assumption: it should be about modulesize

			// the box has been correctly built
			if (Math.abs(spanA /* == spanB */- (modulesize + mymodulecount * 2) * axis.unitX()) < tolerance) {
				// Accepts the box when its width matches the expected module span in units and
				// stores the measured per-unit scale on the point.
				better_center.setScaleX(spanA / (modulesize + mymodulecount * 2));
				better_center.setScaleY(spanB / (modulesize + mymodulecount * 2));
				return better_center;
			} else if (repeat <= 2) {
				// Equal-looking spans may retry while repeat is at most 2, so at most three passes
				// in all.
				return refineCenter(qr_code, better_center, axis, modulesize, mymodulecount, repeat + 1, minSamples, mymarginx, mymarginy);
			}
		} else if (repeat <= 1) {

			// when the spans do not match, we can try to extend on span b (not taken too far) which is shorter than a
			if (spanA == shorter) {
				// the box could not have been correctly build
				if (Math.abs(spanB - (modulesize + 2 * mymodulecount) * axis.unitY()) < tolerance) {
					// but, it is still possible to find a good way on coming the rest of the way
					if (Math.abs(spanA - mymodulecount * axis.unitX()) < tolerance) {
						// When one span is far too short, the center is pushed three quarters of
						// the way toward the outer edge point and retried once.
						Line bline = new Line(better_center, l4, mymodulecount + modulesize / 2);

						better_center = bline.extend(better_center, 0.75);
						return refineCenter(qr_code, better_center, axis, modulesize, mymodulecount, repeat + 1, minSamples, mymarginx, mymarginy);
					}
				}
			} else {
				// the box could not have been correctly build
				if (Math.abs(spanA - (modulesize + 2 * mymodulecount) * axis.unitX()) < tolerance) {
					// but, it is still possible to find a good way on coming the rest of the way
					if (Math.abs(spanB - mymodulecount * axis.unitY()) < tolerance) {
						Line aline = new Line(better_center, l2, mymodulecount + modulesize / 2);

						better_center = aline.extend(better_center, 0.75);
						return refineCenter(qr_code, better_center, axis, modulesize, mymodulecount, repeat + 1, minSamples, mymarginx, mymarginy);
					}
				}
			}
		}
		return null;
	}

	/**
	 * Returns the same direction pair for all three points, taken from A to B horizontally or from
	 * A to C vertically, normalized by that span length.
	 */
	protected static double[][] computeDirections(final Point sorted[], boolean horizontal) {
		if (sorted.length != 3)
			throw new RuntimeException("the sorted centers table does not have 3 elements");

		final Point pointA = sorted[0];
		final Point pointB = sorted[1];
		final Point pointC = sorted[2];

		double[][] angles_x = new double[3][2];
		if (horizontal) // horizontal
		{
			double dx = new PointSpan(pointA, pointB).length();
			angles_x[0][0] = (pointB.y() - pointA.y()) / dx;
			angles_x[0][1] = (pointB.x() - pointA.x()) / dx;
			angles_x[1][0] = angles_x[0][0];
			angles_x[1][1] = angles_x[0][1];
			angles_x[2][0] = angles_x[0][0];
			angles_x[2][1] = angles_x[0][1];
		} else {
			double dy_ = new PointSpan(pointA, pointC).length();
			angles_x[0][0] = (pointA.x() - pointC.x()) / dy_;
			angles_x[0][1] = (pointC.y() - pointA.y()) / dy_;
			angles_x[1][0] = angles_x[0][0];
			angles_x[1][1] = angles_x[0][1];
			angles_x[2][0] = angles_x[0][0];
			angles_x[2][1] = angles_x[0][1];
		}
		return angles_x;
	}

	protected static double[] computeScales(final Point sorted[], double[][] angles_x, double[][] angles_y, boolean horizontal) {
		if (sorted.length != 3)
			throw new RuntimeException("the sorted centers table does not have 3 elements");

		double[] scales_x = new double[3];
		for (int a = 0; a < 3; a++) {
			if (horizontal && sorted[a].hasScaleX())
				scales_x[a] = sorted[a].scaleX();
			else if (!horizontal && sorted[a].hasScaleY())
				scales_x[a] = sorted[a].scaleY();
			else {
				// Without a stored scale, the point's neighbor distance times the larger mean
				// direction component is divided by 7 and cached on the point, so later calls
				// reuse it.
				double mean_sin_a1a2_y = (angles_x[a][1] + angles_y[a][1]) / 2;
				double mean_sin_a1a2_x = (angles_x[a][0] + angles_y[a][0]) / 2;
				double mean_sin_a1a2 = (Math.abs(mean_sin_a1a2_y) > Math.abs(mean_sin_a1a2_x)) ? Math.abs(mean_sin_a1a2_y) : Math.abs(mean_sin_a1a2_x);
				if (horizontal) {
					double dx1 = sorted[a].neighborX().length();
					sorted[a].setScaleX(dx1 * mean_sin_a1a2 / 7);
					scales_x[a] = sorted[a].scaleX();
				} else {
					double dx2 = sorted[a].neighborY().length();
					sorted[a].setScaleY(dx2 * mean_sin_a1a2 / 7);
					scales_x[a] = sorted[a].scaleY();
				}
			}
		}
		return scales_x;
	}

}
