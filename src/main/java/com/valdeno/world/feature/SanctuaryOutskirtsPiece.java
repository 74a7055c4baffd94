/*
 * Decorates the band of terrain around a rectangular inner sanctuary, one chunk at a time.
 * postProcess clips the piece box to the chunk box and then does one of two things. For the
 * "grove" kind it hands off to the grove routine. For other kinds it walks each column: it blends
 * steps toward the inner edge, lays two curved crossing roads with lantern posts, and scatters
 * flora, then visits a 10-block cell grid and builds one ruin per chosen cell. Every block write
 * goes through setSafe, and placement depends only on coordinates and the stored fields. Because
 * of this, each chunk recomputes the same choices and parts of a ruin that straddles chunks line
 * up. The kind string picks the block palette through the small material methods.
 */
package com.valdeno.world.feature;

import com.valdeno.block.NatureBlocks;
import com.valdeno.block.RestorationBlocks;
import com.valdeno.block.ValdenoBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;

/**
 * Procedural sanctuary outskirts: stepped terrain, ancestral paving, resin lanterns,
 * and Mayan-inspired ruined homes, stelae, adoratorios, arches, and sacred mini cenotes.
 */
public final class SanctuaryOutskirtsPiece extends StructurePiece {
	/**
	 * Largest Chebyshev distance from the inner rectangle that gets roads and flora; cell features
	 * stop at this minus 3, and the grove routine treats it plus 2 as a Euclidean radius from the
	 * center.
	 */
	public static final int OUTSKIRT_RADIUS = 26;
	/**
	 * Width of the band next to the inner rectangle where terrain is blended toward floorY - 3.
	 */
	private static final int STEP_BLEND_OUTER = 5;

	/**
	 * Only "tide", "wind" and "grove" change the palette; any other value falls to each switch's
	 * default branch, and "grove" also switches to a separate generation path.
	 */
	private final String kind;
	private final int centerX;
	/**
	 * Reference height: blending aims at floorY - 3, lowering cuts steps just above it, and ruins
	 * are skipped where the surface is more than 12 blocks away (10 for grove glades).
	 */
	private final int floorY;
	private final int centerZ;
	/**
	 * Inclusive bounds of the inner rectangle; insideSanctuary and distanceToSanctuary measure
	 * against these four values.
	 */
	private final int innerMinX;
	private final int innerMinZ;
	private final int innerMaxX;
	private final int innerMaxZ;

	public SanctuaryOutskirtsPiece(BoundingBox boundingBox, String kind, int centerX, int floorY, int centerZ,
		int innerMinX, int innerMinZ, int innerMaxX, int innerMaxZ) {
		// Generation depth 0 is passed to the base piece.
		super(ValdenoFeatures.SANCTUARY_OUTSKIRTS, 0, boundingBox);
		this.kind = kind;
		this.centerX = centerX;
		this.floorY = floorY;
		this.centerZ = centerZ;
		this.innerMinX = innerMinX;
		this.innerMinZ = innerMinZ;
		this.innerMaxX = innerMaxX;
		this.innerMaxZ = innerMaxZ;
	}

	/**
	 * Rebuilds a saved piece; the key names must match addAdditionalSaveData, and missing keys
	 * fall back to the defaults given here.
	 */
	public SanctuaryOutskirtsPiece(CompoundTag tag) {
		super(ValdenoFeatures.SANCTUARY_OUTSKIRTS, tag);
		this.kind = tag.getStringOr("Kind", "jade");
		this.centerX = tag.getIntOr("CenterX", 0);
		this.floorY = tag.getIntOr("FloorY", 64);
		this.centerZ = tag.getIntOr("CenterZ", 0);
		this.innerMinX = tag.getIntOr("InnerMinX", 0);
		this.innerMinZ = tag.getIntOr("InnerMinZ", 0);
		this.innerMaxX = tag.getIntOr("InnerMaxX", 0);
		this.innerMaxZ = tag.getIntOr("InnerMaxZ", 0);
	}

	@Override
	protected void addAdditionalSaveData(StructurePieceSerializationContext context, CompoundTag tag) {
		tag.putString("Kind", this.kind);
		tag.putInt("CenterX", this.centerX);
		tag.putInt("FloorY", this.floorY);
		tag.putInt("CenterZ", this.centerZ);
		tag.putInt("InnerMinX", this.innerMinX);
		tag.putInt("InnerMinZ", this.innerMinZ);
		tag.putInt("InnerMaxX", this.innerMaxX);
		tag.putInt("InnerMaxZ", this.innerMaxZ);
	}

	private boolean isToconGrove() {
		return "grove".equals(this.kind);
	}

	/**
	 * The palette methods all follow the same pattern: they switch on kind, and the default branch
	 * covers every kind not listed, so each method settles its own fallback.
	 */
	private BlockState mainStone() {
		return switch (this.kind) {
			case "tide" -> Blocks.PRISMARINE_BRICKS.defaultBlockState();
			case "wind" -> Blocks.SMOOTH_SANDSTONE.defaultBlockState();
			default -> Blocks.STONE_BRICKS.defaultBlockState();
		};
	}

	private BlockState weatheredStone() {
		return switch (this.kind) {
			case "tide" -> Blocks.PRISMARINE.defaultBlockState();
			case "wind" -> Blocks.SANDSTONE.defaultBlockState();
			default -> Blocks.MOSSY_STONE_BRICKS.defaultBlockState();
		};
	}

	private BlockState carvedStone() {
		return switch (this.kind) {
			case "tide" -> Blocks.DARK_PRISMARINE.defaultBlockState();
			case "wind" -> Blocks.CHISELED_SANDSTONE.defaultBlockState();
			default -> Blocks.CHISELED_STONE_BRICKS.defaultBlockState();
		};
	}

	private BlockState accentBlock() {
		return switch (this.kind) {
			case "wind" -> Blocks.CHISELED_SANDSTONE.defaultBlockState();
			case "grove" -> NatureBlocks.LICHEN_PAVING.defaultBlockState();
			default -> Blocks.DARK_PRISMARINE.defaultBlockState();
		};
	}

	private BlockState cobbleBlock() {
		return switch (this.kind) {
			case "wind" -> Blocks.CUT_SANDSTONE.defaultBlockState();
			default -> Blocks.MOSSY_COBBLESTONE.defaultBlockState();
		};
	}

	private BlockState mudBrickBlock() {
		return switch (this.kind) {
			case "wind" -> Blocks.PACKED_MUD.defaultBlockState();
			case "grove" -> Blocks.ROOTED_DIRT.defaultBlockState();
			default -> Blocks.MUD_BRICKS.defaultBlockState();
		};
	}

	private BlockState woodPost() {
		return switch (this.kind) {
			case "tide" -> Blocks.STRIPPED_MANGROVE_LOG.defaultBlockState();
			case "wind", "grove" -> Blocks.STRIPPED_OAK_LOG.defaultBlockState();
			default -> Blocks.STRIPPED_JUNGLE_LOG.defaultBlockState();
		};
	}

	private BlockState roofSlab() {
		BlockState base = switch (this.kind) {
			case "tide" -> Blocks.MANGROVE_SLAB.defaultBlockState();
			case "wind" -> Blocks.CUT_SANDSTONE_SLAB.defaultBlockState();
			case "grove" -> Blocks.OAK_SLAB.defaultBlockState();
			default -> Blocks.JUNGLE_SLAB.defaultBlockState();
		};
		// Forced to a dry bottom slab so roof tiles sit in the lower half of their block whatever
		// the default state is.
		return base.setValue(net.minecraft.world.level.block.SlabBlock.TYPE, net.minecraft.world.level.block.state.properties.SlabType.BOTTOM)
			.setValue(net.minecraft.world.level.block.SlabBlock.WATERLOGGED, false);
	}

	private BlockState foliageBlock() {
		BlockState base = switch (this.kind) {
			case "tide" -> Blocks.MANGROVE_LEAVES.defaultBlockState();
			case "wind", "grove" -> Blocks.OAK_LEAVES.defaultBlockState();
			default -> Blocks.JUNGLE_LEAVES.defaultBlockState();
		};
		// Persistent leaves are not removed by decay when no log is nearby, which matters for the
		// lone roof and arch leaves.
		return base.setValue(net.minecraft.world.level.block.LeavesBlock.PERSISTENT, true);
	}

	/**
	 * h is expected to be non-negative; callers pass an abs hash shifted right or a seed plus
	 * small offsets. In grove, 2 of 5 residues give fern, 2 give orchid and 1 gives bramble.
	 * Otherwise h % 6 picks the block, and venom bloom takes residues 2 and 3 plus 5 unless kind
	 * is "wind". Example: h = 11 gives 11 % 6 = 5, which yields a cinder blister bulb for "wind"
	 * and venom bloom for the rest.
	 */
	private BlockState selectFloraOrHazard(long h) {
		if (this.isToconGrove()) {
			return switch ((int)(h % 5)) {
				case 0, 1 -> NatureBlocks.JADE_FERN.defaultBlockState();
				case 2, 3 -> NatureBlocks.SUN_ORCHID.defaultBlockState();
				default -> NatureBlocks.BRAMBLE_SNARE.defaultBlockState();
			};
		}
		return switch ((int)(h % 6)) {
			case 0 -> NatureBlocks.JADE_FERN.defaultBlockState();
			case 1 -> NatureBlocks.SUN_ORCHID.defaultBlockState();
			case 2, 3 -> NatureBlocks.VENOM_BLOOM.defaultBlockState();
			case 4 -> NatureBlocks.BRAMBLE_SNARE.defaultBlockState();
			default -> "wind".equals(this.kind)
				? NatureBlocks.CINDER_BLISTER_BULB.defaultBlockState()
				: NatureBlocks.VENOM_BLOOM.defaultBlockState();
		};
	}

	/**
	 * For grove the protected area is a plus shape: the rectangle limited to columns within 9 of
	 * the center on either axis. Example: center (0,0) and bounds ±20 give (15,3) inside and
	 * (15,15) outside, so the rectangle's corners get decorated.
	 */
	private boolean insideSanctuary(int wx, int wz) {
		if (this.isToconGrove()) {
			return wx >= this.innerMinX && wx <= this.innerMaxX && wz >= this.innerMinZ && wz <= this.innerMaxZ
				&& (Math.abs(wx - this.centerX) <= 9 || Math.abs(wz - this.centerZ) <= 9);
		}
		return wx >= this.innerMinX && wx <= this.innerMaxX && wz >= this.innerMinZ && wz <= this.innerMaxZ;
	}

	/**
	 * Chebyshev distance to the rectangle, 0 on or inside it. Example: innerMaxX = 10, wx = 13 and
	 * wz within the Z bounds gives 3.
	 */
	private int distanceToSanctuary(int wx, int wz) {
		int dx = wx < this.innerMinX ? this.innerMinX - wx : wx > this.innerMaxX ? wx - this.innerMaxX : 0;
		int dz = wz < this.innerMinZ ? this.innerMinZ - wz : wz > this.innerMaxZ ? wz - this.innerMaxZ : 0;
		return Math.max(dx, dz);
	}

	private int surfaceY(WorldGenLevel level, int wx, int wz) {
		// One below the heightmap is the topmost motion-blocking, non-leaf block.
		int y = level.getHeight(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, wx, wz) - 1;
		BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos(wx, y, wz);
		// Steps down through at most 6 blocks of air, grass, fern or leaves, and stays above the
		// world floor. Deeper plant cover leaves the result on a plant block.
		for (int i = 0; i < 6 && y > level.getMinY() + 4; i++) {
			BlockState state = level.getBlockState(pos);
			if (state.isAir() || state.is(Blocks.SHORT_GRASS) || state.is(Blocks.TALL_GRASS)
				|| state.is(Blocks.FERN) || state.getBlock() instanceof net.minecraft.world.level.block.LeavesBlock) {
				y--;
				pos.setY(y);
				continue;
			}
			break;
		}
		return y;
	}

	private void setSafe(WorldGenLevel level, net.minecraft.world.level.levelgen.structure.BoundingBox chunkBox,
		int wx, int wy, int wz, BlockState state) {
		// Every write in this piece passes here. It drops columns inside the sanctuary, positions
		// outside the current chunk box, and anything within 2 blocks of the world's top or
		// bottom, so callers can aim anywhere without bounds checks.
		if (this.insideSanctuary(wx, wz) || !chunkBox.isInside(wx, wy, wz) || wy <= level.getMinY() + 2
			|| wy >= level.getMaxY() - 2) {
			return;
		}
		// UPDATE_CLIENTS only, so no neighbor updates are triggered while generating.
		level.setBlock(new BlockPos(wx, wy, wz), state, Block.UPDATE_CLIENTS);
	}

	/**
	 * Pure coordinate mix with multiply and xor-shift steps; overflow wraps and the result can be
	 * negative, which is why callers wrap it in Math.abs before taking remainders.
	 */
	private static long hash(long x, long z) {
		long h = x * 374761393L + z * 668265263L;
		h = (h ^ (h >> 13)) * 1274126177L;
		return h ^ (h >> 16);
	}

	@Override
	public void postProcess(WorldGenLevel level, StructureManager structureManager, ChunkGenerator generator,
		RandomSource random, net.minecraft.world.level.levelgen.structure.BoundingBox chunkBox, ChunkPos chunkPos, BlockPos pivot) {
		// Intersects the piece bounds with the chunk box; when the two do not overlap there is
		// nothing to do.
		int minX = Math.max(this.boundingBox.minX(), chunkBox.minX());
		int maxX = Math.min(this.boundingBox.maxX(), chunkBox.maxX());
		int minZ = Math.max(this.boundingBox.minZ(), chunkBox.minZ());
		int maxZ = Math.min(this.boundingBox.maxZ(), chunkBox.maxZ());
		if (minX > maxX || minZ > maxZ) {
			return;
		}

		// Grove uses its own ring path and glades instead of the roads and cell ruins below.
		if (this.isToconGrove()) {
			this.postProcessToconGrove(level, chunkBox, minX, maxX, minZ, maxZ);
			return;
		}

		for (int wx = minX; wx <= maxX; wx++) {
			for (int wz = minZ; wz <= maxZ; wz++) {
				if (this.insideSanctuary(wx, wz)) {
					continue;
				}
				int dist = this.distanceToSanctuary(wx, wz);
				int surfY = this.surfaceY(level, wx, wz);
				BlockState surfState = level.getBlockState(new BlockPos(wx, surfY, wz));
				// A column counts as underwater if fluid sits just above the surface or the
				// surface itself is water; such columns get no steps, roads or flora.
				boolean underwater = !level.getFluidState(new BlockPos(wx, surfY + 1, wz)).isEmpty()
					|| surfState.is(Blocks.WATER);

				if (dist >= 1 && dist <= STEP_BLEND_OUTER && !underwater) {
					// blend runs from 5/6 at dist 1 down to 1/6 at dist 5, pulling the nearest
					// columns hardest toward floorY - 3. Example: surfY 60, floorY 70, dist 1
					// gives lerp(5/6, 60, 67) = 65.83, rounded to 66, so blocks 61 to 66 are
					// filled.
					double blend = (STEP_BLEND_OUTER + 1 - dist) / (double)(STEP_BLEND_OUTER + 1);
					int edgeBaseY = this.floorY - 3;
					int targetY = (int)Math.round(Mth.lerp(blend, surfY, edgeBaseY));
					long h = Math.abs(hash(wx, wz));
					if (targetY > surfY) {
						for (int y = surfY + 1; y <= targetY; y++) {
							// Only the new top block varies (moss, weathered stone or cobble by
							// the hash); the fill below it is all cobble.
							BlockState fill = y == targetY
								? (h % 3L == 0L ? Blocks.MOSS_BLOCK.defaultBlockState()
								: h % 2L == 0L ? this.weatheredStone() : this.cobbleBlock())
								: this.cobbleBlock();
							this.setSafe(level, chunkBox, wx, y, wz, fill);
						}
						// Later road and flora placement uses the raised height.
						surfY = targetY;
					} else if (surfY > this.floorY + 1 && dist <= 3) {
						int stepTop = this.floorY + dist - 1;
						for (int y = stepTop + 1; y <= surfY + 3; y++) {
							this.setSafe(level, chunkBox, wx, y, wz, Blocks.AIR.defaultBlockState());
						}
						this.setSafe(level, chunkBox, wx, stepTop, wz,
							h % 3L == 0L ? Blocks.MOSS_BLOCK.defaultBlockState() : this.weatheredStone());
						surfY = stepTop;
					}
				}

				if (dist >= 1 && dist <= OUTSKIRT_RADIUS && !underwater) {
					int dx = wx - this.centerX;
					int dz = wz - this.centerZ;
					// Each road's center sways between -2 and 2 blocks with distance from the
					// rectangle. Example: dist 1 gives sin(0.22)*2 = 0.44, rounded to 0, and
					// cos(0.22)*2 = 1.95, rounded to 2.
					int curveZ = (int)Math.round(Math.sin(dist * 0.22) * 2.0);
					int curveX = (int)Math.round(Math.cos(dist * 0.22) * 2.0);
					// Each road is 5 wide (offset within 2) and runs only beyond the rectangle
					// along its own axis, which yields four arms around the sanctuary.
					boolean onNorthSouthRoad = Math.abs(dx - curveZ) <= 2 && (wz < this.innerMinZ || wz > this.innerMaxZ);
					boolean onEastWestRoad = Math.abs(dz - curveX) <= 2 && (wx < this.innerMinX || wx > this.innerMaxX);
					if (onNorthSouthRoad || onEastWestRoad) {
						// A different hash input from the blend step, so road tiles do not repeat
						// the step pattern.
						long h = Math.abs(hash(wx * 3L, wz * 5L));
						int roadCenterDist = onNorthSouthRoad ? Math.abs(dx - curveZ) : Math.abs(dz - curveX);
						// About 4 of 5 center-line blocks get carved stone. Other road blocks get
						// a tile chosen by h % 6 unless h % 7 == 0, which leaves natural ground as
						// gaps.
						if (roadCenterDist == 0 && h % 5L != 0L) {
							this.setSafe(level, chunkBox, wx, surfY, wz,
								this.isToconGrove() ? NatureBlocks.LICHEN_PAVING.defaultBlockState() : this.carvedStone());
						} else if (h % 7L != 0L) {
							BlockState tile = switch ((int)(h % 6)) {
								case 0 -> this.mainStone();
								case 1 -> this.weatheredStone();
								case 2 -> this.cobbleBlock();
								case 3 -> this.mudBrickBlock();
								case 4 -> NatureBlocks.LICHEN_PAVING.defaultBlockState();
								default -> Blocks.MOSS_BLOCK.defaultBlockState();
							};
							this.setSafe(level, chunkBox, wx, surfY, wz, tile);
						}
						// Clears whatever stood on the road surface.
						this.setSafe(level, chunkBox, wx, surfY + 1, wz, Blocks.AIR.defaultBlockState());
						// Lantern posts stand on the road's outer edge where dist is 4, 12 or 20,
						// on about half of those columns: cobble, then carved stone, then the
						// light at surfY + 3.
						if (roadCenterDist == 2 && dist % 8 == 4 && h % 2L == 0L) {
							this.setSafe(level, chunkBox, wx, surfY + 1, wz, this.cobbleBlock());
							this.setSafe(level, chunkBox, wx, surfY + 2, wz, this.carvedStone());
							BlockState light = this.isToconGrove()
								? (h % 4L == 0L ? ValdenoBlocks.ROOT_BRAZIER.defaultBlockState().setValue(net.minecraft.world.level.block.state.properties.BlockStateProperties.LIT, true)
								: RestorationBlocks.RESIN_LANTERN.defaultBlockState())
								: ValdenoBlocks.JADE_SUN_LANTERN.defaultBlockState();
							this.setSafe(level, chunkBox, wx, surfY + 3, wz, light);
						}
					} else {
						// Separate hash input keeps flora independent of road tiles; about 1
						// column in 29 qualifies, and only natural soil with open space or low
						// plants above is used.
						long fh = Math.abs(hash(wx * 17L + 13L, wz * 31L + 7L));
						if (fh % 29L == 0L) {
							BlockState ground = level.getBlockState(new BlockPos(wx, surfY, wz));
							BlockState above = level.getBlockState(new BlockPos(wx, surfY + 1, wz));
							if ((ground.is(Blocks.GRASS_BLOCK) || ground.is(Blocks.MOSS_BLOCK) || ground.is(Blocks.DIRT)
								|| ground.is(Blocks.PODZOL) || ground.is(Blocks.MUD))
								&& (above.isAir() || above.is(Blocks.SHORT_GRASS) || above.is(Blocks.FERN))) {
								this.setSafe(level, chunkBox, wx, surfY + 1, wz, this.selectFloraOrHazard(fh >> 5));
							}
						}
					}
				}
			}
		}

		// Ruins sit on 10-block cells centered at cell*10+5. The range is widened by 4 so cells
		// whose center lies just outside this chunk still draw their parts that reach in. Example:
		// minX 32 and maxX 47 give cells 2 to 5, centers 25 to 55.
		int cellMinX = Math.floorDiv(minX - 4, 10);
		int cellMaxX = Math.floorDiv(maxX + 4, 10);
		int cellMinZ = Math.floorDiv(minZ - 4, 10);
		int cellMaxZ = Math.floorDiv(maxZ + 4, 10);
		for (int cellX = cellMinX; cellX <= cellMaxX; cellX++) {
			for (int cellZ = cellMinZ; cellZ <= cellMaxZ; cellZ++) {
				int cx = cellX * 10 + 5;
				int cz = cellZ * 10 + 5;
				int dist = this.distanceToSanctuary(cx, cz);
				// Skips cells closer than 6 or farther than OUTSKIRT_RADIUS - 3 from the
				// rectangle, and cells within 5 of either center line, which keeps ruins off the
				// road bands.
				if (dist < 6 || dist > OUTSKIRT_RADIUS - 3 || Math.abs(cx - this.centerX) <= 5 || Math.abs(cz - this.centerZ) <= 5) {
					continue;
				}
				// Mixing in the center makes different sanctuaries lay out differently, while
				// every chunk computes the same seed for a given cell.
				long seed = Math.abs(hash(cellX * 918273L + this.centerX, cellZ * 654321L + this.centerZ));
				int roll = (int)(seed % 10L);
				// Rolls 7 to 9 leave the cell empty, so 30% of cells are empty; houses and stelae
				// take two rolls each, the others one.
				if (roll >= 7) {
					continue;
				}
				int baseY = this.surfaceY(level, cx, cz);
				// No ruin on water or where the ground is more than 12 blocks from floorY.
				if (!level.getFluidState(new BlockPos(cx, baseY + 1, cz)).isEmpty()
					|| level.getBlockState(new BlockPos(cx, baseY, cz)).is(Blocks.WATER)
					|| Math.abs(baseY - this.floorY) > 12) {
					continue;
				}
				switch (roll) {
					case 0, 1 -> this.generateRuinedMayanHouse(level, chunkBox, cx, baseY, cz, seed);
					case 2 -> this.generateCeremonialAdoratorio(level, chunkBox, cx, baseY, cz, seed);
					case 3, 4 -> this.generateMayanStelaAndRubble(level, chunkBox, cx, baseY, cz, seed);
					case 5 -> this.generateRuinedMayanArch(level, chunkBox, cx, baseY, cz, seed);
					case 6 -> this.generateSacredMiniCenote(level, chunkBox, cx, baseY, cz);
				}
			}
		}
	}

	/**
	 * Sets the top block, then fills downward for up to 5 blocks with cobble through air, water or
	 * grass. It stops at the first other block, so ruins over dips get short pillars instead of
	 * floating.
	 */
	private void buildFoundationColumn(WorldGenLevel level, net.minecraft.world.level.levelgen.structure.BoundingBox chunkBox,
		int wx, int topY, int wz, BlockState topState) {
		this.setSafe(level, chunkBox, wx, topY, wz, topState);
		for (int y = topY - 1; y >= topY - 5; y--) {
			// Skipping rather than stopping lets the walk reach lower blocks that are still inside
			// the chunk box.
			if (!chunkBox.isInside(wx, y, wz)) {
				continue;
			}
			BlockState existing = level.getBlockState(new BlockPos(wx, y, wz));
			if (existing.isAir() || existing.is(Blocks.WATER) || existing.is(Blocks.SHORT_GRASS)
				|| existing.is(Blocks.TALL_GRASS)) {
				this.setSafe(level, chunkBox, wx, y, wz, this.cobbleBlock());
			} else {
				break;
			}
		}
	}

	private void postProcessToconGrove(WorldGenLevel level, net.minecraft.world.level.levelgen.structure.BoundingBox chunkBox,
		int minX, int maxX, int minZ, int maxZ) {
		// Same column walk as the main path, but the ground blends in soil tones and a wobbly ring
		// path replaces the straight roads.
		for (int wx = minX; wx <= maxX; wx++) {
			for (int wz = minZ; wz <= maxZ; wz++) {
				if (this.insideSanctuary(wx, wz)) {
					continue;
				}
				int surfY = this.surfaceY(level, wx, wz);
				BlockState surfState = level.getBlockState(new BlockPos(wx, surfY, wz));
				boolean underwater = !level.getFluidState(new BlockPos(wx, surfY + 1, wz)).isEmpty()
					|| surfState.is(Blocks.WATER);
				if (underwater) {
					continue;
				}
				int dx = wx - this.centerX;
				int dz = wz - this.centerZ;
				double radialDist = Math.sqrt(dx * dx + dz * dz);
				// Distance past the nearer plus-arm edge. Example: dx 11 and dz 14 give min(2, 5)
				// = 2, so blend is 3/5. Columns beside an arm give 0 or less and are left alone.
				int crossDist = Math.min(Math.abs(dx) - 9, Math.abs(dz) - 9);
				long h = Math.abs(hash(wx, wz));

				// Blending is limited to the rectangle plus a 4-block margin and to crossDist 1 to
				// 4, which covers the corners the plus shape leaves open.
				if (wx >= this.innerMinX - 4 && wx <= this.innerMaxX + 4
					&& wz >= this.innerMinZ - 4 && wz <= this.innerMaxZ + 4
					&& crossDist >= 1 && crossDist <= 4) {
					double blend = (5 - crossDist) / 5.0;
					int edgeBaseY = this.floorY - 3;
					int targetY = (int)Math.round(Mth.lerp(blend, surfY, edgeBaseY));
					if (targetY > surfY) {
						for (int y = surfY + 1; y <= targetY; y++) {
							BlockState fill = y == targetY
								? (h % 3L == 0L ? Blocks.MOSS_BLOCK.defaultBlockState()
								: h % 2L == 0L ? Blocks.PODZOL.defaultBlockState() : Blocks.COARSE_DIRT.defaultBlockState())
								: Blocks.DIRT.defaultBlockState();
							this.setSafe(level, chunkBox, wx, y, wz, fill);
						}
						surfY = targetY;
					}
				}

				// The wave shifts the ring's radius 17 by up to about ±1.6, and a ringDelta of
				// 1.65 on each side gives a band roughly 3 blocks wide.
				double wave = Math.sin(dx * 0.25) * 0.8 + Math.cos(dz * 0.25) * 0.8;
				double ringDelta = Math.abs(radialDist + wave - 17.0);
				if (ringDelta <= 1.65) {
					BlockState pathTile = switch ((int)(h % 8)) {
						case 0, 1, 2 -> Blocks.DIRT_PATH.defaultBlockState();
						case 3, 4 -> Blocks.MOSS_BLOCK.defaultBlockState();
						case 5 -> Blocks.PODZOL.defaultBlockState();
						case 6 -> Blocks.COARSE_DIRT.defaultBlockState();
						default -> NatureBlocks.LICHEN_PAVING.defaultBlockState();
					};
					this.setSafe(level, chunkBox, wx, surfY, wz, pathTile);
					this.setSafe(level, chunkBox, wx, surfY + 1, wz, Blocks.AIR.defaultBlockState());
					// Log-and-lantern posts stand only on the band's outer fringe (delta above
					// 1.25), where |dx|+|dz| is a multiple of 13 and h % 5 == 0.
					if (ringDelta > 1.25 && (Math.abs(dx) + Math.abs(dz)) % 13 == 0 && h % 5L == 0L) {
						this.setSafe(level, chunkBox, wx, surfY + 1, wz, Blocks.OAK_LOG.defaultBlockState());
						this.setSafe(level, chunkBox, wx, surfY + 2, wz, RestorationBlocks.RESIN_LANTERN.defaultBlockState());
					}
				} else if (radialDist <= OUTSKIRT_RADIUS + 2.0) {
					long fh = Math.abs(hash(wx * 19L + 7L, wz * 37L + 11L));
					if (fh % 110L == 0L) {
						BlockState ground = level.getBlockState(new BlockPos(wx, surfY, wz));
						BlockState above = level.getBlockState(new BlockPos(wx, surfY + 1, wz));
						if ((ground.is(Blocks.GRASS_BLOCK) || ground.is(Blocks.MOSS_BLOCK) || ground.is(Blocks.DIRT)
							|| ground.is(Blocks.PODZOL))
							&& (above.isAir() || above.is(Blocks.SHORT_GRASS))) {
							BlockState flora = switch ((int)((fh >> 4) % 8)) {
								case 0, 1, 2 -> Blocks.FERN.defaultBlockState();
								case 3, 4 -> Blocks.MOSS_CARPET.defaultBlockState();
								case 5 -> Blocks.BROWN_MUSHROOM.defaultBlockState();
								case 6 -> NatureBlocks.JADE_FERN.defaultBlockState();
								default -> NatureBlocks.SUN_ORCHID.defaultBlockState();
							};
							this.setSafe(level, chunkBox, wx, surfY + 1, wz, flora);
						}
					}
				}
			}
		}

		// Four glades sit at the diagonal offsets ±14. The ±4 overlap test covers a glade's
		// 3-block footprint with one block to spare, so only chunks touching a glade build it.
		int[] offsets = {-14, 14};
		for (int sx : offsets) {
			for (int sz : offsets) {
				int gx = this.centerX + sx;
				int gz = this.centerZ + sz;
				if (gx + 4 < minX || gx - 4 > maxX || gz + 4 < minZ || gz - 4 > maxZ) {
					continue;
				}
				int baseY = this.surfaceY(level, gx, gz);
				if (!level.getFluidState(new BlockPos(gx, baseY + 1, gz)).isEmpty()
					|| level.getBlockState(new BlockPos(gx, baseY, gz)).is(Blocks.WATER)
					|| Math.abs(baseY - this.floorY) > 10) {
					continue;
				}
				long seed = Math.abs(hash(gx * 73L, gz * 97L));
				// The sign flags tell the glade which side faces away from the sanctuary center.
				this.generateNightTreeGlade(level, chunkBox, gx, baseY, gz, sx < 0, sz < 0, seed);
			}
		}
	}

	/**
	 * Builds a disc of radius 3.4 with moss inside 2.3 and a mixed rim, and clears 6 blocks above
	 * it. The log stacks sit on the outer side (-3 for west and north, since those glades lie at
	 * negative offsets), while the brazier and marker sit 2 blocks toward the center.
	 */
	private void generateNightTreeGlade(WorldGenLevel level, net.minecraft.world.level.levelgen.structure.BoundingBox chunkBox,
		int cx, int baseY, int cz, boolean west, boolean north, long seed) {
		for (int dx = -3; dx <= 3; dx++) {
			for (int dz = -3; dz <= 3; dz++) {
				double dist = Math.sqrt(dx * dx + dz * dz);
				if (dist > 3.4) {
					continue;
				}
				int wx = cx + dx;
				int wz = cz + dz;
				long h = Math.abs(hash(wx, wz));
				BlockState ground = dist <= 2.3 ? Blocks.MOSS_BLOCK.defaultBlockState()
					: (h % 3L == 0L ? NatureBlocks.LICHEN_PAVING.defaultBlockState()
					: h % 2L == 0L ? Blocks.PODZOL.defaultBlockState() : Blocks.DIRT_PATH.defaultBlockState());
				this.buildFoundationColumn(level, chunkBox, wx, baseY, wz, ground);
				for (int ay = 1; ay <= 6; ay++) {
					this.setSafe(level, chunkBox, wx, baseY + ay, wz, Blocks.AIR.defaultBlockState());
				}
			}
		}
		this.setSafe(level, chunkBox, cx - 1, baseY, cz, Blocks.ROOTED_DIRT.defaultBlockState());
		this.setSafe(level, chunkBox, cx + 1, baseY, cz, Blocks.ROOTED_DIRT.defaultBlockState());
		int rimX = west ? -3 : 3;
		int rimZ = north ? -3 : 3;
		this.setSafe(level, chunkBox, cx + rimX, baseY + 1, cz, Blocks.OAK_LOG.defaultBlockState());
		this.setSafe(level, chunkBox, cx + rimX, baseY + 2, cz, Blocks.OAK_LOG.defaultBlockState());
		this.setSafe(level, chunkBox, cx + rimX, baseY + 3, cz, Blocks.MOSS_CARPET.defaultBlockState());
		this.setSafe(level, chunkBox, cx, baseY + 1, cz + rimZ, Blocks.OAK_LOG.defaultBlockState());
		this.setSafe(level, chunkBox, cx, baseY + 2, cz + rimZ, RestorationBlocks.RESIN_LANTERN.defaultBlockState());
		this.setSafe(level, chunkBox, cx, baseY + 1, cz - (north ? -2 : 2),
			ValdenoBlocks.ROOT_BRAZIER.defaultBlockState().setValue(net.minecraft.world.level.block.state.properties.BlockStateProperties.LIT, true));
		// The marker always appears in the two glades where exactly one of west or north is true,
		// and in the other two only when the seed is even.
		if (west ^ north || seed % 2L == 0L) {
			this.setSafe(level, chunkBox, cx - (west ? -2 : 2), baseY + 1, cz,
				NatureBlocks.GUARDIAN_MARKER.defaultBlockState());
		}
	}

	private void generateRuinedMayanHouse(WorldGenLevel level, net.minecraft.world.level.levelgen.structure.BoundingBox chunkBox,
		int cx, int baseY, int cz, long seed) {
		// Picks which of the four walls gets a 3-wide doorway.
		int doorSide = (int)(seed % 4);
		for (int dx = -2; dx <= 2; dx++) {
			for (int dz = -2; dz <= 2; dz++) {
				int wx = cx + dx;
				int wz = cz + dz;
				long h = Math.abs(hash(wx, wz));
				// Alternates floor blocks by parity; with negative sums the remainder is -1, not
				// 0, so odd cells still get cobble.
				BlockState floorTile = (dx + dz) % 2 == 0 ? this.mudBrickBlock() : this.cobbleBlock();
				this.buildFoundationColumn(level, chunkBox, wx, baseY, wz, floorTile);
				for (int ay = 1; ay <= 5; ay++) {
					this.setSafe(level, chunkBox, wx, baseY + ay, wz, Blocks.AIR.defaultBlockState());
				}
				boolean isCorner = Math.abs(dx) == 2 && Math.abs(dz) == 2;
				boolean isWall = Math.abs(dx) == 2 || Math.abs(dz) == 2;
				boolean isDoor = (doorSide == 0 && dz == -2 && Math.abs(dx) <= 1)
					|| (doorSide == 1 && dz == 2 && Math.abs(dx) <= 1)
					|| (doorSide == 2 && dx == -2 && Math.abs(dz) <= 1)
					|| (doorSide == 3 && dx == 2 && Math.abs(dz) <= 1);
				if (isCorner) {
					// Corner posts are 2 or 3 high, and non-door wall columns 0 to 3 high, which
					// gives the broken outline.
					int postH = 2 + (int)(h % 2L);
					for (int y = 1; y <= postH; y++) {
						this.setSafe(level, chunkBox, wx, baseY + y, wz, this.woodPost());
					}
				} else if (isWall && !isDoor) {
					int wallH = (int)(h % 4L);
					for (int y = 1; y <= wallH; y++) {
						BlockState wallMat = (y + dx + dz) % 2 == 0 ? this.mudBrickBlock() : this.weatheredStone();
						this.setSafe(level, chunkBox, wx, baseY + y, wz, wallMat);
					}
				}
				// About 2 in 3 columns get a roof block, one level higher over the inner 3x3. It
				// is placed after the walls, so it replaces the top of a post or wall that reaches
				// baseY + 3. A quarter of roofed columns use leaves instead of a slab.
				if (h % 3L != 0L) {
					int roofY = Math.abs(dx) <= 1 && Math.abs(dz) <= 1 ? baseY + 4 : baseY + 3;
					this.setSafe(level, chunkBox, wx, roofY, wz,
						h % 4L == 0L ? this.foliageBlock() : this.roofSlab());
				}
			}
		}
		// Unlit, dry campfire at the center, with a pot and a lantern or snail pot on opposite
		// diagonals.
		this.setSafe(level, chunkBox, cx, baseY + 1, cz,
			Blocks.CAMPFIRE.defaultBlockState().setValue(net.minecraft.world.level.block.CampfireBlock.LIT, false)
				.setValue(net.minecraft.world.level.block.CampfireBlock.WATERLOGGED, false));
		this.setSafe(level, chunkBox, cx - 1, baseY + 1, cz - 1, Blocks.DECORATED_POT.defaultBlockState());
		this.setSafe(level, chunkBox, cx + 1, baseY + 1, cz + 1,
			seed % 3L == 0L ? ValdenoBlocks.JADE_SUN_LANTERN.defaultBlockState() : ValdenoBlocks.LANTERN_SNAIL_POT.defaultBlockState());
	}

	private void generateCeremonialAdoratorio(WorldGenLevel level, net.minecraft.world.level.levelgen.structure.BoundingBox chunkBox,
		int cx, int baseY, int cz, long seed) {
		// Builds a 5x5 platform with a raised 3x3 dais: carved stone on the center cross and
		// accent blocks on the diagonals. The four outer corners get a cobble stand with a plant
		// on top, and a lantern tops the center.
		for (int dx = -2; dx <= 2; dx++) {
			for (int dz = -2; dz <= 2; dz++) {
				int wx = cx + dx;
				int wz = cz + dz;
				this.buildFoundationColumn(level, chunkBox, wx, baseY, wz, this.weatheredStone());
				for (int ay = 1; ay <= 5; ay++) {
					this.setSafe(level, chunkBox, wx, baseY + ay, wz, Blocks.AIR.defaultBlockState());
				}
				if (Math.abs(dx) <= 1 && Math.abs(dz) <= 1) {
					this.setSafe(level, chunkBox, wx, baseY + 1, wz,
						dx == 0 || dz == 0 ? this.carvedStone() : this.accentBlock());
				} else if (Math.abs(dx) == 2 && Math.abs(dz) == 2) {
					this.setSafe(level, chunkBox, wx, baseY + 1, wz, this.cobbleBlock());
					this.setSafe(level, chunkBox, wx, baseY + 2, wz, this.selectFloraOrHazard(seed + dx + dz));
				}
			}
		}
		this.setSafe(level, chunkBox, cx, baseY + 2, cz, ValdenoBlocks.JADE_SUN_LANTERN.defaultBlockState());
	}

	private void generateMayanStelaAndRubble(WorldGenLevel level, net.minecraft.world.level.levelgen.structure.BoundingBox chunkBox,
		int cx, int baseY, int cz, long seed) {
		// Clears a 3x3 pad, raises a 5-block column capped by a lantern, and puts plants on three
		// sides. Rubble then extends 2 and 3 blocks out on one side chosen by seed parity.
		for (int dx = -1; dx <= 1; dx++) {
			for (int dz = -1; dz <= 1; dz++) {
				this.buildFoundationColumn(level, chunkBox, cx + dx, baseY, cz + dz, this.cobbleBlock());
				for (int ay = 1; ay <= 6; ay++) {
					this.setSafe(level, chunkBox, cx + dx, baseY + ay, cz + dz, Blocks.AIR.defaultBlockState());
				}
			}
		}
		this.setSafe(level, chunkBox, cx, baseY + 1, cz, this.weatheredStone());
		this.setSafe(level, chunkBox, cx, baseY + 2, cz, this.carvedStone());
		this.setSafe(level, chunkBox, cx, baseY + 3, cz, this.accentBlock());
		this.setSafe(level, chunkBox, cx, baseY + 4, cz, this.carvedStone());
		this.setSafe(level, chunkBox, cx, baseY + 5, cz, ValdenoBlocks.JADE_SUN_LANTERN.defaultBlockState());
		this.setSafe(level, chunkBox, cx, baseY + 1, cz + 1, NatureBlocks.SUN_ORCHID.defaultBlockState());
		this.setSafe(level, chunkBox, cx - 1, baseY + 1, cz, NatureBlocks.VENOM_BLOOM.defaultBlockState());
		this.setSafe(level, chunkBox, cx + 1, baseY + 1, cz, NatureBlocks.JADE_FERN.defaultBlockState());
		int dir = seed % 2L == 0L ? 1 : -1;
		// These reuse the foundation helper only to set a ground-level block with its filler
		// column beneath.
		this.buildFoundationColumn(level, chunkBox, cx + dir * 2, baseY, cz, this.carvedStone());
		this.buildFoundationColumn(level, chunkBox, cx + dir * 3, baseY, cz, this.weatheredStone());
		this.setSafe(level, chunkBox, cx + dir * 2, baseY + 1, cz, NatureBlocks.BRAMBLE_SNARE.defaultBlockState());
	}

	private void generateRuinedMayanArch(WorldGenLevel level, net.minecraft.world.level.levelgen.structure.BoundingBox chunkBox,
		int cx, int baseY, int cz, long seed) {
		// Seed parity orients the 5-block span along X or Z. The end pillars are 4 high with
		// carved stone at level 3, the inner pair forms the lintel at levels 4 and 5, and the
		// center hangs a lantern at level 5 under leaves.
		boolean alongX = seed % 2L == 0L;
		for (int i = -2; i <= 2; i++) {
			int wx = alongX ? cx + i : cx;
			int wz = alongX ? cz : cz + i;
			this.buildFoundationColumn(level, chunkBox, wx, baseY, wz, this.weatheredStone());
			for (int ay = 1; ay <= 6; ay++) {
				this.setSafe(level, chunkBox, wx, baseY + ay, wz, Blocks.AIR.defaultBlockState());
			}
			if (Math.abs(i) == 2) {
				for (int y = 1; y <= 4; y++) {
					this.setSafe(level, chunkBox, wx, baseY + y, wz, y == 3 ? this.carvedStone() : this.weatheredStone());
				}
			} else if (Math.abs(i) == 1) {
				this.setSafe(level, chunkBox, wx, baseY + 4, wz, this.mainStone());
				this.setSafe(level, chunkBox, wx, baseY + 5, wz, this.carvedStone());
			} else {
				this.setSafe(level, chunkBox, wx, baseY + 5, wz, ValdenoBlocks.JADE_SUN_LANTERN.defaultBlockState());
				this.setSafe(level, chunkBox, wx, baseY + 6, wz, this.foliageBlock());
			}
		}
	}

	private void generateSacredMiniCenote(WorldGenLevel level, net.minecraft.world.level.levelgen.structure.BoundingBox chunkBox,
		int cx, int baseY, int cz) {
		// The rim ring is built at baseY. The inner 3x3 has its floor one block lower with a
		// lantern at the center, water at baseY, and a lily pad on one tile, which makes a basin
		// one block deep.
		for (int dx = -2; dx <= 2; dx++) {
			for (int dz = -2; dz <= 2; dz++) {
				int wx = cx + dx;
				int wz = cz + dz;
				boolean rim = Math.abs(dx) == 2 || Math.abs(dz) == 2;
				if (rim) {
					this.buildFoundationColumn(level, chunkBox, wx, baseY, wz,
						(dx + dz) % 2 == 0 ? this.weatheredStone() : this.cobbleBlock());
					this.setSafe(level, chunkBox, wx, baseY + 1, wz, Blocks.AIR.defaultBlockState());
					if (Math.abs(dx) == 2 && Math.abs(dz) == 2) {
						this.setSafe(level, chunkBox, wx, baseY + 1, wz, NatureBlocks.JADE_FERN.defaultBlockState());
					}
				} else {
					this.buildFoundationColumn(level, chunkBox, wx, baseY - 1, wz,
						dx == 0 && dz == 0 ? ValdenoBlocks.JADE_SUN_LANTERN.defaultBlockState() : this.weatheredStone());
					this.setSafe(level, chunkBox, wx, baseY, wz, Blocks.WATER.defaultBlockState());
					this.setSafe(level, chunkBox, wx, baseY + 1, wz, Blocks.AIR.defaultBlockState());
					if (dx == -1 && dz == 0) {
						this.setSafe(level, chunkBox, wx, baseY + 1, wz, Blocks.LILY_PAD.defaultBlockState());
					}
				}
			}
		}
	}
}
