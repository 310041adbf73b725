/*
 * Builds a 256-colour palette from raw three-byte pixel data by training a one-dimensional
 * self-organising network, where each sampled pixel pulls its best entry by biased distance, and a
 * shrinking band of neighbours, toward it. process() fixes the call order. learn() trains on
 * channel values scaled by 16. unbiasNetwork() scales them back to 0..255 and tags each entry with
 * its index. buildBucketIndex() sorts the entries by the second channel and builds a lookup table,
 * and getColormap() emits the palette in pre-sort entry order. searchBucket() uses that sorted
 * table afterwards to map a colour to a palette index.
 */
package app.quantize;

class ColorQuantizer {
	protected static final int minSampleStep = 6;
	protected static final int initialBias = 64;
	protected static final int initialAlpha = (1 << 11);
	protected static final int decayDivisor = 30;
	protected static final int biasShiftBits = 10;
	protected static final int biasScale = (1 << biasShiftBits);
	protected static final int neighbourStep = 8;
	protected static final int netColors = 256;
	protected static final int alphaShift = 18;
	/**
	 * Divisor for neighbour moves: radiusPowers holds alpha, at most 1024, times a factor of at
	 * most 256, and 1024 * 256 equals this 1 << 18.
	 */
	protected static final int alphaScale = (1 << alphaShift);
	protected static final int colorCount = 256;

	protected static final int primeStepA = 499; // primes used for the pixel
													// scan step
	protected static final int primeStepB = 491;
	protected static final int primeStepC = 487;
	protected static final int primeStepD = 503;

	protected static final int minPrimeSize = 503 * 3; // below this size every
														// pixel is sampled

	protected static final int maxChannelValue = 255;
	protected static final int channelCount = 4;

	protected static final int initialFrequency = 100;
	protected static final int channelShift = 16;
	protected static final int frequencyUnit = (1 << channelShift);

	protected static final int maxIterShift = 10;
	protected static final int initialRadiusBias = (1 << maxIterShift);
	protected static final int gammaShift = 10;
	protected static final int biasMax = 64;


	protected static final int frequencyMax = 65536; // 1 << 16

	protected static final int radiusCountMax = 32;

	/**
	 * Three bytes per pixel, read by learn as b, g and r in that order. pixelCount is the number
	 * of bytes to use, not the number of pixels.
	 */
	protected byte[] pixels;
	protected int pixelCount;
	protected int sampleFactor;
	protected int alphaDecay;


	/**
	 * After buildBucketIndex, maps a green value 0..255 to the sorted position where searchBucket
	 * starts looking.
	 */
	protected int[] bucketIndex = new int[256];
	/**
	 * Bias per entry. contest subtracts netWins >> 12 from the distance, and each win lowers it by
	 * 65536, which penalises entries that win often.
	 */
	protected int[] netWins = new int[256];
	protected int[] netFrequency = new int[256];
	/**
	 * Move strength for each distance from the winner, rebuilt by learn each time the radius
	 * shrinks.
	 */
	protected int[] radiusPowers = new int[radiusCountMax];

	/**
	 * 256 entries of four ints: three colour channels, plus a slot that unbiasNetwork fills with
	 * the entry's index.
	 */
	protected int[][] network;


	/**
	 * Starts the network as a grey ramp: entry i gets (i << 12) / 256 = 16 * i in all three
	 * channels, so entry 255 gets 4080, which is 255 on learn's 16-times scale. Each frequency
	 * starts at 65536 / 256 = 256.
	 */
	public ColorQuantizer(byte[] pixels, int pixelCount, int sampleFactor) {
		this.pixels = pixels;
		this.pixelCount = pixelCount;
		this.sampleFactor = sampleFactor;

		this.network = new int[colorCount][];

		for (int i = 0; i < colorCount; i++) {
			network[i] = new int[channelCount];
			int[] entry = network[i];
			entry[0] = entry[1] = entry[2] = (i << 12)
					/ colorCount;
			netFrequency[i] = frequencyUnit / colorCount;
			netWins[i] = 0;
		}
	}

	/*
	 * Move neighbouring neurons towards our latest sample - depending on their
	 * distance.
	 */
	protected void alterNeighbours(int radius, int position, int red, int green,
								   int blue) {

		// Both bounds are exclusive: low is clamped to -1 and high to colorCount, so the walk
		// covers at most radius - 1 entries on each side and stays inside the array. Each pass
		// moves one step further out and uses radiusPowers[1], [2], and so on for entries one, two
		// and more places away.
		int low = position - radius;
		if (low < -1)
			low = -1;
		int high = position + radius;
		if (high > colorCount)
			high = colorCount;

		int lowIndex = position + 1;
		int highIndex = position - 1;
		int radiusIndex = 1;
		while ((lowIndex < high) || (highIndex > low)) {
			int radiusPower = radiusPowers[radiusIndex++];
			if (lowIndex < high) {
				int[] p = network[lowIndex++];

				try {
					// Each channel moves toward the sample by radiusPower / alphaScale of the gap.
					// At the start radiusPowers[1] is 1024 * 255 = 261120, so an adjacent entry
					// moves 261120 / 262144 of the way.
					p[0] -= (radiusPower * (p[0] - red)) / alphaScale;
					p[1] -= (radiusPower * (p[1] - green)) / alphaScale;
					p[2] -= (radiusPower * (p[2] - blue)) / alphaScale;
				} catch (Exception e) {}
			}
			if (highIndex > low) {
				int[] p = network[highIndex--];
				try {
					p[0] -= (radiusPower * (p[0] - red)) / alphaScale;
					p[1] -= (radiusPower * (p[1] - green)) / alphaScale;
					p[2] -= (radiusPower * (p[2] - blue)) / alphaScale;
				} catch (Exception e) {}
			}
		}
	}

	/*
	 * Move neuron i towards biased (r,g,b) by factor alpha
	 */
	protected void alterSingle(int alpha, int i, int r, int g, int b) {
		/* alter hit neuron */
		int[] n = network[i];
		// With alpha at its starting value 1024 the entry lands on the sample: n = 100 and r = 200
		// give 100 - (1024 * -100) / 1024 = 200. Smaller alpha values later move it only part of
		// the way.
		n[0] -= (alpha * (n[0] - r)) / initialRadiusBias;
		n[1] -= (alpha * (n[1] - g)) / initialRadiusBias;
		n[2] -= (alpha * (n[2] - b)) / initialRadiusBias;
	}

	/**
	 * Inverts the permutation left by buildBucketIndex. Slot 3 holds each entry's pre-sort index,
	 * so the palette comes out in that order, three bytes per colour in the channel order of the
	 * input. Both earlier steps of process() must have run first.
	 */
	public byte[] getColormap() {
		byte[] map = new byte[3 * netColors];
		int[] index = new int[netColors];
		for (int i = 0; i < netColors; i++)
			index[network[i][3]] = i;
		int k = 0;
		for (int i = 0; i < netColors; i++) {
			int j = index[i];
			map[k++] = (byte) (network[j][0]);
			map[k++] = (byte) (network[j][1]);
			map[k++] = (byte) (network[j][2]);
		}
		return map;
	}

	/*
	 * Search for biased BGR values Finds closest neuron (min dist) and updates
	 * freq finds best neuron (min dist-bias) and returns position for frequently
	 * chosen neurons, freq[i] is high and bias[i] is negative
	 */
	protected int contest(int b, int g, int r) {

		// Both minimums start at Integer.MAX_VALUE, so the first entry always becomes the initial
		// best. The same loop also decays every entry's frequency before the winner is rewarded.
		int bestDist = Integer.MAX_VALUE;
		int biasDist = bestDist;
		int bestPosition = -1;
		int bestBiasPosition = bestPosition;

		for (int i = 0; i < netColors; i++) {
			int[] n = network[i];
			int dist = n[0] - b;
			if (dist < 0)
				dist = -dist;
			int a = n[1] - g;
			if (a < 0)
				a = -a;
			dist += a;
			a = n[2] - r;
			if (a < 0)
				a = -a;
			dist += a;
			if (dist < bestDist) {
				bestDist = dist;
				bestPosition = i;
			}
			// netWins >> 12 turns the bias into distance units: after one win, -65536 >> 12 = -16,
			// so that entry's biased distance grows by 16.
			int biasDistance = dist - (netWins[i] >> 12);
			if (biasDistance < biasDist) {
				biasDist = biasDistance;
				bestBiasPosition = i;
			}
			// Each pass moves 1/1024 of an entry's frequency into its bias. At the starting
			// frequency of 256 this is 0, so nothing moves until a frequency reaches 1024, which
			// takes 12 wins of +64.
			int betaFreq = (netFrequency[i] >> gammaShift);
			netFrequency[i] -= betaFreq;
			netWins[i] += (betaFreq << gammaShift);
		}
		// The nearest entry by plain distance is rewarded, while the caller gets the nearest by
		// biased distance, so the two can differ.
		netFrequency[bestPosition] += initialBias;
		netWins[bestPosition] -= frequencyUnit;
		return bestBiasPosition;
	}

	/**
	 * Selection-sorts the entries by green, swapping all four slots so the index in slot 3 travels
	 * with its colour, and records where each green value's run lies. It needs unbiasNetwork
	 * first, because the table is indexed by 0..255 values.
	 */
	public void buildBucketIndex() {
		int previouscol = 0;
		int startpos = 0;

		for (int i = 0; i < netColors; i++) {
			int[] p = network[i];
			int smallestpos = i;
			int smallestval = p[1];
			// find smallest in i..netsize-1
			for (int j = i + 1; j < netColors; j++) {
				int[] q = network[j];
				if (q[1] < smallestval) {
					smallestpos = j;
					smallestval = q[1]; // index on g
				}
			}
			int[] q = network[smallestpos];
			// swap p (i) and q (smallestpos) entries
			if (i != smallestpos) {
				int j = q[0];
				q[0] = p[0];
				p[0] = j;
				j = q[1];
				q[1] = p[1];
				p[1] = j;
				j = q[2];
				q[2] = p[2];
				p[2] = j;
				j = q[3];
				q[3] = p[3];
				p[3] = j;
			}
			// smallestval entry is now in position i

			if (smallestval != previouscol) {
				// Example: greens 0, 0, 5 at positions 0..2 give, at i = 2, bucketIndex[0] = (0 +
				// 2) >> 1 = 1, the middle of the run of 0s, and bucketIndex[1..4] = 2, the first
				// entry above them.
				bucketIndex[previouscol] = (startpos + i) >> 1;
				for (int j = previouscol + 1; j < smallestval; j++)
					bucketIndex[j] = i;
				previouscol = smallestval;
				startpos = i;
			}
		}
		// The last run ends at position 255, and every green value above it starts its search
		// there.
		bucketIndex[previouscol] = (startpos + maxChannelValue) >> 1;
		for (int j = previouscol + 1; j < 256; j++)
			bucketIndex[j] = maxChannelValue;
	}

	/**
	 * Trains on samplepixels pixels, stepping bigstep bytes at a time and wrapping by pixelCount,
	 * and shrinks alpha and the radius about 100 times over the run. Example: pixelCount 30000
	 * with sampleFactor 10 gives alphaDecay 33, samplepixels 1000 and delta 10; 30000 % 499 = 60,
	 * so bigstep is 1497.
	 */
	public void learn() {

		int lim = pixelCount;
		// Inputs under 1509 bytes are sampled in full: sampleFactor 1 with bigstep 3 visits every
		// pixel in order.
		if (lim < minPrimeSize)
			sampleFactor = 1;
		alphaDecay = decayDivisor + ((sampleFactor - 1) / 3);
		int samplepixels = lim / (3 * sampleFactor);
		int delta = samplepixels / 100;

		// initial radius 32 with alpha 1024
		for (int i = 0; i < radiusCountMax; i++)
			radiusPowers[i] = 1024 * ((1024 - i * i) * 256 / 1024);

		int bigstep;
		// Uses three times the first of the four primes that does not divide pixelCount, so the
		// wrapped walk spreads its samples across the image.
		if (pixelCount < minPrimeSize) {
			bigstep = 3;
		} else if (pixelCount % primeStepA != 0) {
			bigstep = 3 * primeStepA;
		} else if (pixelCount % primeStepB != 0) {
			bigstep = 3 * primeStepB;
		} else if (pixelCount % primeStepC != 0) {
			bigstep = 3 * primeStepC;
		} else
			bigstep = 3 * primeStepD;

		int samplesDone = 0;
		int radius = 2048;
		int rad = 32;
		int alpha = 1024;
		int pix = 0;

		while (samplesDone < samplepixels) {
			// Samples are scaled by 16 so the network keeps four fractional bits; unbiasNetwork
			// undoes this.
			int b = (pixels[pix + 0] & 0xff) << 4;
			int g = (pixels[pix + 1] & 0xff) << 4;
			int r = (pixels[pix + 2] & 0xff) << 4;
			int i = contest(b, g, r);
			alterSingle(alpha, i, b, g, r);
			if (rad != 0)
				alterNeighbours(rad, i, b, g, r); // alter neighbours
			pix = pix + bigstep;
			if (pix >= lim)
				pix -= pixelCount;
			samplesDone++;
			if (delta == 0)
				delta = 1;
			if (samplesDone % delta == 0) {
				alpha -= alpha / alphaDecay;
				radius -= radius / decayDivisor;
				// Example: the first update turns radius 2048 into 2048 - 68 = 1980 and rad into
				// 1980 >> 6 = 30. Once rad falls to 1 or below, neighbours stop moving. The
				// rebuilt strengths (rad*rad - i*i) * 256 / (rad*rad) fall from 256 at i = 0
				// toward 0 at the edge, times the current alpha.
				rad = radius >> 6;
				if (rad <= 1)
					rad = 0;
				for (i = 0; i < rad; i++)
					radiusPowers[i] = (rad * rad - i * i) * 256 / (rad * rad) * alpha;
			}
		}
	}

	/**
	 * Maps a colour on the 0..255 scale to a palette index once process() has run. It starts at
	 * bucketIndex[g] and walks up and down the green-sorted entries, ending a direction once the
	 * green gap alone reaches the best distance, since entries further out only have larger gaps.
	 * The starting value 1000 exceeds the largest possible distance, 3 * 255 = 765.
	 */
	public int searchBucket(int b, int g, int r) {
		int bestdistance = 1000;
		int bestpos = -1;
		int i = bucketIndex[g];
		int j = i - 1;

		while ((i < netColors) || (j >= 0)) {
			if (i < netColors) {
				int[] p = network[i];
				int dist = p[1] - g; // inx key
				if (dist >= bestdistance)
					i = netColors; // stop iter
				else {
					i++;
					if (dist < 0)
						dist = -dist;
					int a = p[0] - b;
					if (a < 0)
						a = -a;
					dist += a;
					if (dist < bestdistance) {
						a = p[2] - r;
						if (a < 0)
							a = -a;
						dist += a;
						if (dist < bestdistance) {
							bestdistance = dist;
							// Slot 3 is the entry's pre-sort index, which matches its place in
							// getColormap's output.
							bestpos = p[3];
						}
					}
				}
			}
			if (j >= 0) {
				int[] p = network[j];
				int dist = g - p[1]; // inx key - reverse dif
				if (dist >= bestdistance)
					j = -1; // stop iter
				else {
					j--;
					if (dist < 0)
						dist = -dist;
					int a = p[0] - b;
					if (a < 0)
						a = -a;
					dist += a;
					if (dist < bestdistance) {
						a = p[2] - r;
						if (a < 0)
							a = -a;
						dist += a;
						if (dist < bestdistance) {
							bestdistance = dist;
							bestpos = p[3];
						}
					}
				}
			}
		}
		return (bestpos);
	}

	/**
	 * The order matters: buildBucketIndex needs the 0..255 values and indexes written by
	 * unbiasNetwork, and getColormap needs the sort to be done.
	 */
	public byte[] process() {
		learn();
		unbiasNetwork();
		buildBucketIndex();
		return getColormap();
	}

	/*
	 * Unbias network to give byte values 0..255 and record position i to
	 * prepare for sort
	 */
	public void unbiasNetwork() {
		// Shifting right by 4 reverses the 16-times scaling applied to samples in learn.
		for (int i = 0; i < netColors; i++) {
			network[i][0] >>= 4;
			network[i][1] >>= 4;
			network[i][2] >>= 4;
			network[i][3] = i; // record colour no
		}
	}

}
