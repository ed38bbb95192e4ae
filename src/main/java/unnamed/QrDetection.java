package unnamed;

import java.util.Collections;
import java.util.Vector;

/**
 * Locates three finder patterns, orders them, refines their centers on the normal image and
 * deduces the symbol version. Instances only come from detect.
 */
public final class QrDetection extends MarkerLocator
{

	private Point[] patterns;
	private int version;
	private double[] moduleSizesX;
	private double[] moduleSizesY;
	private double[][] trendsX;
	private double[][] trendsY;

	static
	{
		int[] table = { 31892, 34236, 39577, 42195, 48118, 51042, 55367, 58893, 63784, 68472, 70749, 76311, 79154, 84390,
				87683, 92361, 96236, 102084, 102881, 110507, 110734, 117786, 119615, 126325, 127568, 133589, 136944,
				141498, 145311, 150283, 152622, 158308, 161089, 167017 };
	}

	private QrDetection(Point[] patterns, int version,
			double[] moduleSizesX, double[] moduleSizesY,
			double[][] trendsX, double[][] trendsY)
	{
		this.patterns = patterns;
		this.version = version;
		this.moduleSizesX = moduleSizesX;
		this.moduleSizesY = moduleSizesY;
		this.trendsX = trendsX;
		this.trendsY = trendsY;
	}

	public final Point[] getPatterns()
	{
		return patterns;
	}

	public final int getVersion()
	{
		return version;
	}

	public final double[] getModuleSizesX()
	{
		return moduleSizesX;
	}

	public final double[] getModuleSizesY()
	{
		return moduleSizesY;
	}

	public final double[][] getTrendsX()
	{
		return trendsX;
	}

	public final double[][] getTrendsY()
	{
		return trendsY;
	}

	/**
	 * When finderCenters is used for scanning, it is cleared and refilled with the selected
	 * centers, so callers can pass the same Vector to a later call with knownCentersOnly set.
	 */
	public static QrDetection detect(BitMatrixSource source, int[] possibleVersions, Vector finderCenters, boolean knownCentersOnly)
			throws DetectionException, SinglePatternException, TwoPatternsException, InvalidVersionException
	{
		// images
		BitMatrix imageForFindingPatterns;
		BitMatrix imageForPatternCenters;

		Point[] finderPatterns;
		Vector selectedCenters;

		// =====================
		// STEP 1: Deal with images
		imageForFindingPatterns = source.getReducedImage();
		// =====================

		// =====================
		// STEP 2: Select the three outer centers

		if (finderCenters.size() == 3 && knownCentersOnly) {
			// The caller's Vector is used as is, with no copy and no scan of the reduced image.
			selectedCenters = finderCenters;
		}
		else {
			// If no more image for searching finder centers, let's throw exception !
			if (imageForFindingPatterns == null)
				throw new DetectionException("Neither reduced image nor already found sure centers for FinderPattern finding!!!");

			selectedCenters = selectFinderCenters(imageForFindingPatterns, source.imageFactor, finderCenters, knownCentersOnly);
		}

		// I know 3 centres that have BEEN selected.
		// Let's define a ordered table of Points[3] and erase others.
		// Order : [0] is the one with fly angle, [1] and [2] on the axes,
		// [1] being the end with a positive vector product om [1][0] and[2][0]
		// !!!
		// WARNING : PROBLEM expected here sometimes ? If two floating center
		// spans have the same length, it might make mistaken ordering, which would have
		// bad consequences on rotation angle
		{
			// everything that could cause exception and that we check.
			try
			{
				finderPatterns = new Point[3];

				// Everything below assumes exactly three centers; the ordering logic has no
				// meaning for any other count.
				if (selectedCenters.size() != 3)
					throw new RuntimeException("the sorted centers table does not have 3 elements");

				PointSpan[] spans = new PointSpan[3];
				for (int i = 0; i < spans.length; i++)
					spans[i] = new PointSpan((Point)selectedCenters.elementAt(i), (Point)selectedCenters.elementAt((i + 1)%spans.length));

				// The outer span joins the two centers that become [1] and [2]; the remaining
				// center, the corner one, is found next by exclusion.
				PointSpan outerSpan = PointSpan.outerSpan(spans);

				Point temp = null;
				for (int i = 0; i < selectedCenters.size(); i++)
				{
					if ( !outerSpan.getStart().isSameAs((Point)selectedCenters.elementAt(i))
							&& !outerSpan.getEnd().isSameAs((Point)selectedCenters.elementAt(i)))
					{
						temp = new Point((Point)selectedCenters.elementAt(i));
						break;
					}
				}

				// The sign of this 2D cross product of (start - corner) and (end - corner) fixes
				// which end becomes [1]. Keeping k >= 0 gives the same handedness for every
				// rotation of the symbol. A zero k, three collinear centers, keeps the original
				// order.
				double x, y; // k is the length of the vector product
				x = outerSpan.getStart().getX() - temp.getX();
				y = outerSpan.getStart().getY() - temp.getY();
				double k = (x * (outerSpan.getEnd().getY() - temp.getY()) - y * (outerSpan.getEnd().getX() - temp.getX()));

				Point startSpan = null;
				Point endSpan = null;
				if (k >= 0)
				{
					startSpan = new Point(outerSpan.getStart());
					endSpan = new Point(outerSpan.getEnd());
				}
				else
				{
					startSpan = new Point(outerSpan.getEnd());
					endSpan = new Point(outerSpan.getStart());
				}

				double len02 = new PointSpan(temp, startSpan).getLength();
				double len03 = new PointSpan(temp, endSpan).getLength();
				double len23 = new PointSpan(startSpan, endSpan).getLength();

				// The three centers should form a right isosceles triangle: both legs equal, and
				// the hypotenuse divided by sqrt(2) equal to them. Example: legs 100 and 104 with
				// hypotenuse 144 give 101.8; the tolerance is 10% of the smallest of the three,
				// 10, so all differences pass.
				double decisiveLen = Math.sqrt(2);
				double shortestSide = len02 < len03 ? len02 : len03;
				if (shortestSide > len23 / decisiveLen)
					shortestSide = len23 / decisiveLen;

				if (Math.abs(len02 - len03) > shortestSide * 0.10)
					throw new DetectionException("too much distortion");
				if (Math.abs(len02 - len23 / decisiveLen) > shortestSide * 0.10)
					throw new DetectionException("too much distortion");
				if (Math.abs(len23 / decisiveLen - len03) > shortestSide * 0.10)
					throw new DetectionException("too much distortion");

				finderPatterns[0] = temp;
				finderPatterns[1] = startSpan;
				finderPatterns[2] = endSpan;

			}
			catch (DetectionException e)
			{
				throw e;
			}
		}
		// ===================

		// ==================
		// STEP 3: Compute directions

		double[][] directionVectorsForX = computeDirections(finderPatterns, true);
		double[][] directionVectorsForY = computeDirections(finderPatterns, false);
		// ==================

		// ============================
		// STEP 4: Compute scale factors

		double[] scaleForX = computeScales(finderPatterns, directionVectorsForX, directionVectorsForY, true);
		double[] scaleForY = computeScales(finderPatterns, directionVectorsForX, directionVectorsForY, false);
		// ============================
		
		if ((imageForPatternCenters = source.getNormalImage()) == null) throw new RuntimeException("No normal image for FinderPattern centers improvements!!!");
		
		// STEP 5: Improve centers detection
		for (int i = 0; i < finderPatterns.length; i++)
		{
			Axis axisForFP = computeTransform(finderPatterns, i);

			double moduleAverageX =  (scaleForX[1] + scaleForX[0] + scaleForX[2]) / 3.0; 
			double moduleAverageY =  (scaleForY[1] + scaleForY[0] + scaleForY[2]) / 3.0; 
			double averageAverage = (moduleAverageX + moduleAverageY) / 2.0; 
			
			// Search limits grow with module size. Example: module averages 24 and 24 give minMax
			// = floor(24/12 + 1) = 3 and axis radii floor(24/8 + 1) = 4. A module smaller than 8
			// still gives a radius of 1.
			int minMax = (int) Math.floor(averageAverage / 12.0 + 1);
			int axisRadiusX = (int) Math.floor(moduleAverageX / 8.0 + 1);
			int axisRadiusY = (int) Math.floor(moduleAverageY / 8.0 + 1);
			
			finderPatterns[i] = locateCenter(imageForPatternCenters, finderPatterns[i], axisForFP, 3.0, 1.0, minMax, axisRadiusX, axisRadiusY);
		}
		// ===================================

		// ==================
		// STEP 6: Recompute directions

		directionVectorsForX = computeDirections(finderPatterns, true);
		directionVectorsForY = computeDirections(finderPatterns, false);
		// ==================

		// ============================
		// STEP 7: Recompute scale factors

		scaleForX = computeScales(finderPatterns, directionVectorsForX, directionVectorsForY, true);
		scaleForY = computeScales(finderPatterns, directionVectorsForX, directionVectorsForY, false);
		// ============================

		// STEP 8: Version deductions
		// The version is deduced from the scale -> not reliable if the QR is too scaled, for this case trying few versions by hand...
		int qrVersion = -1;

		// A single allowed version is taken as is, with no check against the measured size; it
		// still has to pass the range test below.
		if (possibleVersions.length == 1)
			qrVersion = possibleVersions[0];
		else
		{
			int estimatedVersion = -1;
			{
				double distanceInModules = 0.0;

				Point[] p = finderPatterns;

				PointSpan ps = new PointSpan(p[0], p[1]);
				double len01 = ps.getLength();
				ps = new PointSpan(p[0], p[2]);
				double len02 = ps.getLength();

				// This is the mean distance from the corner to the two other centers, measured in
				// modules: pixel length divided by the mean scale of patterns 0 and 1.
				distanceInModules = 0.5 * (len01 + len02) / (0.5 * (0.5 * (scaleForX[0] + scaleForX[1]) + 0.5 * (scaleForY[0] + scaleForY[1])));

				// the distance between finder centers is 4 * version + 10 modules
				double fourTimesVersion = distanceInModules - 10.0;
				// Rounds (distance - 10) / 4 to the nearest integer, with a remainder of 2 or more
				// rounding up. Example: 29.6 modules gives (int)19.6 = 19, so 19/4 = 4 and 19%4 =
				// 3, which gives version 5.
				estimatedVersion = ((int)fourTimesVersion)/4 + (((int)fourTimesVersion)%4 >= 2 ? 1 : 0);
			}

			int curVersion = -1;
			int curDiff = -1;
			// Picks the allowed version closest to the estimate; on a tie the earlier entry wins.
			// An empty array leaves -1, which fails the range check.
			for (int i = 0; i < possibleVersions.length; i++)
			{
				int otherDiff = Math.abs(estimatedVersion - possibleVersions[i]);
				if (curDiff == -1 || otherDiff < curDiff)
				{
					curVersion = possibleVersions[i];
					curDiff = otherDiff;
				}
			}
			qrVersion = curVersion;

		}

		// Only versions 1 to 40 exist; AlignmentTable and similar lookups index by version - 1.
		if (qrVersion <= 0 || qrVersion > 40)
			throw new InvalidVersionException("Invalid version: " + qrVersion);

		return new QrDetection(finderPatterns, qrVersion, scaleForX, scaleForY, directionVectorsForX, directionVectorsForY);
	}

	/**
	 * Selects the finder pattern centers. When reuseKnownFinderCentersOnly is
	 * true and three known centers are given, a copy of them is returned.
	 * Otherwise the image is scanned, the horizontal and vertical candidate
	 * spans are merged into centers, and knownFinderCenters is updated with
	 * the selected centers.
	 */
	private static Vector selectFinderCenters(BitMatrix image, int imageFactor, Vector knownFinderCenters, boolean reuseKnownFinderCentersOnly)
			throws SinglePatternException, TwoPatternsException, DetectionException
	{
		// Bounds on the estimated module count of a grouped span; tolerance is the relative length
		// difference allowed when merging and filtering.
		int minModuleLength = 1;
		int maxModuleLength = 5;
		double tolerance = 0.3;

		// in case the centers are all good
		if (reuseKnownFinderCentersOnly && knownFinderCenters.size() == 3)
		{
			Vector result = new Vector();
			result.addAll(knownFinderCenters);
			return result;
		}

		Vector vertSpans = null;
		Vector horiSpans = null;

		try
		{
			horiSpans = scanFinderRuns(image, imageFactor, false);
			vertSpans = scanFinderRuns(image, imageFactor, true);
		}
		catch (NotFoundException e)
		{
			throw new RuntimeException(e);
		}

		// keep one span per group of neighbouring spans lying on the same pattern
		Vector horiCenters = new Vector();
		Vector vertCenters = new Vector();
		Vector scanCenters;
		Vector scanSpans;
		for (int horizOrVert = 0; horizOrVert < 2; horizOrVert++)
		{
			if (horizOrVert == 0)
			{
				scanSpans = horiSpans;
				scanCenters = horiCenters;
			}
			else if (horizOrVert == 1)
			{
				scanSpans = vertSpans;
				scanCenters = vertCenters;
			}
			else
				throw new RuntimeException("horizOrVert should equal 0 or 1");
			Vector tempVect = new Vector();

			int size = scanSpans.size();
			// The last span never starts a group, though it can still join one.
			for (int i = 0; i < size - 1; i++)
			{
				PointSpan pivotSpan = (PointSpan) scanSpans.elementAt(i);
				if (pivotSpan.isDiscarded()) continue;
				tempVect.removeAllElements();
				tempVect.addElement(pivotSpan);
				int j;
				for (j = i + 1; j < size; j++)
				{
					PointSpan candidateSpan = (PointSpan) scanSpans.elementAt(j);
					if (candidateSpan.isDiscarded()) continue;
					PointSpan mainSpan = (PointSpan) tempVect.lastElement();
					boolean isTheSameLine = false;
					// The lines must be exactly on the same line
					if (mainSpan.isHorizontal())
					{
						if (candidateSpan.isHorizontal())
						{
							// A span joins the group only if it lies exactly one scan step
							// (imageFactor) further along and both ends are within 3 steps of the
							// previous span's ends.
							isTheSameLine = (Math.abs(mainSpan.getStart().getIntX() - candidateSpan.getStart().getIntX()) <= 3 * imageFactor
									&& Math.abs(mainSpan.getEnd().getIntX() - candidateSpan.getEnd().getIntX()) <= 3 * imageFactor
									&& Math.abs(mainSpan.getStart().getIntY() - candidateSpan.getStart().getIntY()) == imageFactor);
						}
					}
					else if (mainSpan.isVertical() && candidateSpan.isVertical())
					{
						isTheSameLine = (Math.abs(mainSpan.getStart().getIntY() - candidateSpan.getStart().getIntY()) <= 3 * imageFactor
								&& Math.abs(mainSpan.getEnd().getIntY() - candidateSpan.getEnd().getIntY()) <= 3 * imageFactor
								&& Math.abs(mainSpan.getStart().getIntX() - candidateSpan.getStart().getIntX()) == imageFactor);
					}

					// if it is the same qr code line and place
					if (isTheSameLine)
					{
						tempVect.addElement(candidateSpan);
						continue;
					}

					// if there is no chance that the next span can be located
					// after the main span
					double precessLength = imageFactor;
					if (PointSpan.overlaps(mainSpan, candidateSpan))
					{
						j = size;
						break;
					}
					else if (mainSpan.isHorizontal())
					{
						if (Math.abs(mainSpan.getStart().getIntY() - candidateSpan.getStart().getIntY()) > precessLength)
						{
							j = size;
							break;
						}
					}
					else
					{
						if (Math.abs(mainSpan.getStart().getIntX() - candidateSpan.getStart().getIntX()) > precessLength)
						{
							j = size;
							break;
						}
					}
				}
				int size2 = tempVect.size();

				// Keep the middle element if the conditions are good enough
				if (j == size)
				{
					// choose the middle one
					PointSpan midSpan = (PointSpan) tempVect.elementAt(size2 / 2);

					// give it an estimated module count
					double truncatedModuleCount = 0;
					// Estimate: group size * 6 * imageFactor / length. Example: 6 lines, factor 1,
					// length 14 gives 36/14 ≈ 2.6, which is within [1, 5], so the span is
					// accepted. A lone span gives 0 and is rejected.
					if (size2 <= 1) truncatedModuleCount = 0;
					else truncatedModuleCount = size2 * 6 * imageFactor / ((PointSpan) tempVect.lastElement()).getLength();

					// Let's declare it as an Finder Pattern candidate !
					if (truncatedModuleCount >= minModuleLength && truncatedModuleCount <= maxModuleLength)
					{
						midSpan.setCount(size2);

						scanCenters.addElement(midSpan);
					}

					// Discarding all the grouped spans but the first one.
					for (int k = 1; k < size2; k++)
						((PointSpan) tempVect.elementAt(k)).setDiscarded(true);
				}
				else
					throw new RuntimeException();
			}
		}

		// let's merge horizontal and vertical centers
		Collections.sort(horiCenters);
		Collections.sort(vertCenters);

		Vector retList = new Vector();
		// A vertical center is removed once it is merged, so it can pair with only one horizontal
		// center.
		for (int i = horiCenters.size() - 1; i >= 0; i--)
		{
			PointSpan pivotSpan = (PointSpan) horiCenters.elementAt(i);
			for (int j = vertCenters.size() - 1; j >= 0; j--)
			{
				PointSpan otherSpan = (PointSpan) vertCenters.elementAt(j);

				// the two spans have to cross each other
				if (PointSpan.crosses(pivotSpan, otherSpan))
				{
					double len1 = pivotSpan.getLength();
					double len2 = otherSpan.getLength();
					// Lengths must agree within 30% of the shorter one, and so must the center
					// distance. Example: 20 and 25 give tol 6 and difference 5, which is accepted.
					double tol = (len1 <= len2 ? len1 : len2) * tolerance;

					if (Math.abs(len1 - len2) <= tol)
					{
						// has to be at the (almost) same place
						Point p1 = pivotSpan.getCenter();
						Point p2 = otherSpan.getCenter();

						if (p1.distanceTo(p2) <= tol)
						{
							// MERGING !!!!
							Point p = new Point(p1.getIntX(), p2.getIntY());
							p.setWeight(pivotSpan.getWeight() + otherSpan.getWeight());
							p.setSpanX(pivotSpan);
							p.setSpanY(otherSpan);

							retList.addElement(p);
							vertCenters.remove(j);
							break;
						}
					}

				}
			}
		}

		// sort the merged centers
		Collections.sort(retList);

		// the known centers are put before the found ones, or after them when
		// only the known centers are to be reused
		if (!reuseKnownFinderCentersOnly)
		{
			retList.addAll(0, knownFinderCenters);
		}
		else
		{
			retList.addAll(knownFinderCenters);
		}

		// Remove the points whose spans differ too much from those of the
		// last point, or that lie too close to a point after them
		if (retList.size() > 0)
		{
			Point referencePoint;
			Point analysePoint;
			referencePoint = (Point) retList.elementAt(retList.size() - 1);
			for (int i = retList.size() - 2; i >= 0; i--)
			{
				analysePoint = (Point) retList.elementAt(i);
				double minSpanX = referencePoint.getSpanX().getLength() < analysePoint.getSpanX().getLength() ? referencePoint.getSpanX().getLength()
						: analysePoint.getSpanX().getLength();
				double difSpanX = Math.abs(referencePoint.getSpanX().getLength() - analysePoint.getSpanX().getLength());
				boolean removeIt = difSpanX > minSpanX * tolerance;
				if (!removeIt)
				{
					double minSpanY = referencePoint.getSpanY().getLength() < analysePoint.getSpanY().getLength() ? referencePoint.getSpanY().getLength()
							: analysePoint.getSpanY().getLength();
					double difSpanY = Math.abs(referencePoint.getSpanY().getLength() - analysePoint.getSpanY().getLength());
					removeIt = difSpanY > minSpanY * tolerance;
				}

				if (!removeIt)
				{
					for (int j = i + 1; j < retList.size(); j++)
					{
						double distanceBetweenAnalysePointAndThePointWeLookedBeforeReferencePoint = analysePoint.distanceTo((Point) retList.elementAt(j));
						if (distanceBetweenAnalysePointAndThePointWeLookedBeforeReferencePoint <= referencePoint.getSpanX().getLength())
						{
							retList.remove(i);
							break;
						}
					}
				}
				else retList.remove(i);
			}
		}

		// Removing some points if we have too much /!\ DANGER, there is a risk
		// that we remove the three centers at once
		while (retList.size() > 3)
			retList.remove(0);

		knownFinderCenters.removeAllElements();
		knownFinderCenters.addAll(retList);

		// The exception type tells the caller how many patterns were seen: two, one or none.
		// knownFinderCenters has already been updated either way.
		if (retList.size() < 3)
		{
			if (retList.size() >= 2)
				throw new TwoPatternsException();
			if (retList.size() > 0) throw new SinglePatternException();
			throw new DetectionException();
		}

		return retList;
	}

	/**
	 * Scans every row (horizOrVert false) or every column (true) and records spans whose last five
	 * runs follow the finder proportion.
	 */
	private static Vector scanFinderRuns(BitMatrix image, int imageFactor, boolean horizOrVert) throws NotFoundException
	{
		Point ad;
		int width = image.width;
		int height = image.height;

		Vector result = new Vector();

		ad = new Point();

		boolean moduleColor;
		// Ring buffer of the last five run lengths; partElemNum marks the run in progress. It is
		// reset for each line, so runs never span two lines.
		int[] lastElements = new int[5];
		int partElemNum = 0;

		moduleColor = image.get(0, 0);

		while (true)
		{
			boolean currentPixel = image.get(ad.getIntX(), ad.getIntY());
			if (currentPixel == moduleColor)
			{
				lastElements[partElemNum]++;
			}
			else
			{
				if (!(lastElements[partElemNum] > 0))
				{
					throw new RuntimeException("Impossible since lastElement is inited with first pixel");
				}
				/*
				 * When a run ends on a light pixel, check whether the last
				 * five runs may be a part of a finder pattern
				 */
				if (currentPixel == false) addFinderCandidate(lastElements, partElemNum, horizOrVert, ad, result, imageFactor);

				partElemNum = (partElemNum + 1) % 5;
				lastElements[partElemNum] = 1;
				moduleColor = !moduleColor;
			}

			if (!horizOrVert)
			{
				// horizontal scaning
				if (ad.getIntX() < width - 1) ad.moveBy(1.0, 0.0);
				else if (ad.getIntY() < height - 1)
				{
					// The last run of a line is also tested, so a pattern touching the image edge
					// is not missed.
					addFinderCandidate(lastElements, partElemNum, horizOrVert, ad, result, imageFactor);
					ad.setPosition(0, ad.getIntY() + 1);
					lastElements = new int[5];
					moduleColor = image.get(0, ad.getIntY());
				}
				else
				{
					addFinderCandidate(lastElements, partElemNum, horizOrVert, ad, result, imageFactor);
					break;
				}
			}
			else
			{
				// vertical scaning
				if (ad.getIntY() < height - 1) ad.moveBy(0.0, 1.0);
				else if (ad.getIntX() < width - 1)
				{
					addFinderCandidate(lastElements, partElemNum, horizOrVert, ad, result, imageFactor);
					ad.setPosition(ad.getIntX() + 1, 0);
					lastElements = new int[5];
					moduleColor = image.get(ad.getIntX(), 0);
				}
				else
				{
					addFinderCandidate(lastElements, partElemNum, horizOrVert, ad, result, imageFactor);
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Adds a finder candidate span to the result list when the last five runs
	 * follow the 1:1:3:1:1 proportion
	 * 
	 * @param list
	 *            contains the lengths of the last runs
	 * @param index
	 *            index of the current run in the list
	 * @param horizOrVert
	 *            are we searching for a row or column ?
	 * @param otherExtremityOfTheFromSpan
	 *            the current scanning position, just after the runs
	 * @param result
	 *            the result list
	 * @param imageFactor
	 *            the scale factor applied to the span coordinates
	 */
	private static void addFinderCandidate(int[] list, int index, boolean horizOrVert, Point otherExtremityOfTheFromSpan, Vector result, int imageFactor)
	{
		// Needs all five runs to be non-zero. Runs are read oldest first, starting at index + 1.
		int circleListCount = index;
		int[] circleList = list;

		final int[] moduleProportion = { 1, 1, 3, 1, 1 };
		int i;
		double moduleSize = 0.0;
		for (i = 0; i < 5; i++)
		{
			if (circleList[i] <= 0) break;
			moduleSize += (double)circleList[i];
		}
		if (i == 5)
		{
			// The five runs span 1+1+3+1+1 = 7 modules. Each run must lie within 0.25 to 1.75
			// times its expected length. Example: runs 2,2,6,2,2 total 14, so the module is 2 and
			// the middle run may range from 1.5 to 10.5.
			moduleSize /= 7.0;
			for (i = 0; i < 5; i++)
			{
				double modulePropInspected = moduleProportion[i] * moduleSize;
				if (circleList[(circleListCount + i + 1) % 5] < modulePropInspected * 0.25)
				{
					i = -1;
					break;
				}
				else if (circleList[(circleListCount + i + 1) % 5] > modulePropInspected * 1.75)
				{
					i = -1;
					break;
				}
			}
		}
		if (i == 5)
		{
			int startX;
			int startY;
			int endX;
			int endY;
			if (!horizOrVert)
			{
				startX = otherExtremityOfTheFromSpan.getIntX();
				for (i = 0; i < 5; i++)
					startX -= circleList[i];

				// The span ends one pixel before the current position and starts back by the sum
				// of the five runs.
				endX = otherExtremityOfTheFromSpan.getIntX() - 1;
				startY = endY = otherExtremityOfTheFromSpan.getIntY();
			}
			else
			{
				startX = endX = otherExtremityOfTheFromSpan.getIntX();
				startY = otherExtremityOfTheFromSpan.getIntY();
				for (i = 0; i < 5; i++)
					startY -= circleList[i];

				endY = otherExtremityOfTheFromSpan.getIntY() - 1;
			}

			// Coordinates are scaled by imageFactor so spans are in normal-image units.
			PointSpan span = new PointSpan(startX * imageFactor, startY * imageFactor, endX * imageFactor, endY
					* imageFactor);
			result.addElement(span);
		}
	}

}
