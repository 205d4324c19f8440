/*
 * Assembles an update pipeline as an ordered list of StageNode entries and turns it into a Chain
 * through TaskExecutor.createChain. The top-level order is a patch stage, an update-check stage, a
 * verify stage, a stage routed on ClearStep whose branches hold nested routers keyed on ResultKey,
 * and a report stage. The private builders return the ordered node lists that fill those nested
 * branches. The listener factories turn stage events into UpdateCallback calls by reading values
 * the chain holds under a stage or key class. Each factory returns null when the callback is null.
 */
package com.bytedance.sdk.openadsdk.preload.geckox.pipeline;

import android.util.Pair;

import com.bytedance.sdk.openadsdk.preload.chain.BaseTask;
import com.bytedance.sdk.openadsdk.preload.chain.Chain;
import com.bytedance.sdk.openadsdk.preload.chain.RouteChain;
import com.bytedance.sdk.openadsdk.preload.chain.StageNode;
import com.bytedance.sdk.openadsdk.preload.chain.TaskExecutor;
import com.bytedance.sdk.openadsdk.preload.chain.TerminalStage;
import com.bytedance.sdk.openadsdk.preload.chain.listener.ListenerGroup;
import com.bytedance.sdk.openadsdk.preload.chain.listener.StageCallback;
import com.bytedance.sdk.openadsdk.preload.geckox.GeckoContext;
import com.bytedance.sdk.openadsdk.preload.geckox.callback.UpdateCallback;
import com.bytedance.sdk.openadsdk.preload.geckox.ComponentRegistry;
import com.bytedance.sdk.openadsdk.preload.geckox.statistic.StatisticRegistrar;
import com.bytedance.sdk.openadsdk.preload.geckox.model.CheckRequestBodyModel;
import com.bytedance.sdk.openadsdk.preload.geckox.model.UpdatePackage;
import com.bytedance.sdk.openadsdk.preload.geckox.update.ClearStep;
import com.bytedance.sdk.openadsdk.preload.geckox.update.PatchStep;
import com.bytedance.sdk.openadsdk.preload.geckox.update.UpdateStep;
import com.bytedance.sdk.openadsdk.preload.geckox.update.ReportStep;
import com.bytedance.sdk.openadsdk.preload.geckox.update.ResultKey;
import com.bytedance.sdk.openadsdk.preload.geckox.update.ResultStep;
import com.bytedance.sdk.openadsdk.preload.geckox.update.UpdateChecker;
import com.bytedance.sdk.openadsdk.preload.geckox.update.VerifyStep;
import com.bytedance.sdk.openadsdk.preload.geckox.update.apply.FullPackageInstaller;
import com.bytedance.sdk.openadsdk.preload.geckox.update.apply.PackageFileWriter;
import com.bytedance.sdk.openadsdk.preload.geckox.update.apply.PackageVersionRenamer;
import com.bytedance.sdk.openadsdk.preload.geckox.update.task.FullPackageVerifier;
import com.bytedance.sdk.openadsdk.preload.geckox.update.task.PatchApplier;
import com.bytedance.sdk.openadsdk.preload.geckox.update.task.PatchDownloader;
import com.bytedance.sdk.openadsdk.preload.geckox.update.task.PatchVerifier;
import com.bytedance.sdk.openadsdk.preload.geckox.update.task.VersionRenamer;
import com.bytedance.sdk.openadsdk.preload.geckox.update.steps.DownloadInterceptor;
import com.bytedance.sdk.openadsdk.preload.geckox.update.steps.Md5VerifyInterceptor;
import com.bytedance.sdk.openadsdk.preload.geckox.update.steps.RenameVersionInterceptor;
import com.bytedance.sdk.openadsdk.preload.geckox.update.steps.UnzipInterceptor;
import com.bytedance.sdk.openadsdk.preload.geckox.update.step.FullPackageUnzip;
import com.bytedance.sdk.openadsdk.preload.geckox.update.step.PatchApply;
import com.bytedance.sdk.openadsdk.preload.geckox.update.step.PatchDownload;
import com.bytedance.sdk.openadsdk.preload.geckox.update.step.PatchPackageUnzip;
import com.bytedance.sdk.openadsdk.preload.geckox.update.step.RenameToVersionDir;
import com.bytedance.sdk.openadsdk.preload.geckox.update.step.UnzipAndInstall;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Gecko 更新流水线构建器
 */
	public class UpdatePipelineBuilder {

		/**
		 * 构建完整的更新流水线
		 */
		public static Chain<Object> buildUpdatePipeline(
				UpdateCallback callback,
				File targetDirectory,
				GeckoContext context,
				ComponentRegistry request,
				Map<String, Map<String, Object>> localPackages,
				Map<String, List<CheckRequestBodyModel.TargetChannel>> targetChannels,
				String channelName) {

			// Statistic factories are registered before any node is built, so they are already in
			// place for every stage listed below. The StageNode list is built in a fixed order:
			// nodes run in the order they are added, and each stage reads what the stage before it
			// produced.
			StatisticRegistrar.registerFactories(request, context);
			// Only the top-level stages go into this list. Route branches keep their own lists
			// inside the routers built further down.
			List<StageNode> pipelineNodes = new ArrayList<>();

			// 阶段1: 补丁处理
			pipelineNodes.add(
					StageNode.Builder.newBuilder()
							.stage(PatchStep.class)
							.args(targetDirectory, context.getAccessKeys())
							.listener(request.getListener(PatchStep.class))
							.build()
			);

			// 阶段2: 检查更新
			pipelineNodes.add(
					StageNode.Builder.newBuilder()
							.stage(UpdateChecker.class)
							.args(context, localPackages, targetChannels, callback, channelName)
							.listener(new ListenerGroup(
									createMapListener(callback),
									request.getListener(UpdateChecker.class)
							))
							.build()
			);

			// 阶段3: 验证
			pipelineNodes.add(
					StageNode.Builder.newBuilder()
							.stage(VerifyStep.class)
							.args(context.getVerifyConfig())
							.listener(createChannelErrorListener(callback))
							.build()
			);

			// 阶段4: 条件路由 - 按路由键选择处理流程
			RouteChain.RouteRegistry routeRegistry = new RouteChain.RouteRegistry();

			// Each route key is the decoded string, interned so the router holds the pooled
			// canonical String instance. Every branch ends with a TerminalStage node placed after
			// its nested router.
			routeRegistry.addRoute(decodeString("").intern())
					.addStep(buildUnzipStep(callback, targetDirectory, context, request))
					.addStep(StageNode.Builder.newBuilder()
							.stage(TerminalStage.class)
							.build());

			// The second branch wraps the router from buildVerifyStep, which picks between the
			// unzip-task list and the verify-task list.
			routeRegistry.addRoute(decodeString("").intern())
					.addStep(buildVerifyStep(callback, targetDirectory, context, request))
					.addStep(StageNode.Builder.newBuilder()
							.stage(TerminalStage.class)
							.build());

			// The third branch wraps the router from buildCompositeStep. Both of its routes are
			// filled from methods that return empty lists.
			routeRegistry.addRoute(decodeString("").intern())
					.addStep(buildCompositeStep(callback, targetDirectory, context, request))
					.addStep(StageNode.Builder.newBuilder()
							.stage(TerminalStage.class)
							.build());

			// The router is built with ClearStep.class as its key, while the nested routers use
			// ResultKey.class. Changing either class changes which value picks the branch.
			pipelineNodes.add(routeRegistry.build(ClearStep.class));

			// 阶段5: 上报
			pipelineNodes.add(
					StageNode.Builder.newBuilder()
							.stage(ReportStep.class)
							.listener(createProgressListener(callback))
							.build()
			);

			// The second argument is passed as null here. The Chain returned is typed Object.
			return TaskExecutor.createChain(pipelineNodes, null);
		}

		/**
		 * 构建更新任务阶段
		 */
		private static List<StageNode> buildUpdateTasks(
				UpdateCallback callback,
				File targetDirectory,
				GeckoContext context,
				ComponentRegistry request) {

			// Seven nodes in this order: UpdateStep, PatchDownload, PatchPackageUnzip, PatchApply,
			// FullPackageUnzip, UnzipAndInstall, RenameToVersionDir. The download node carries the
			// download-event listener, the middle nodes carry the update-failure listener, and the
			// last node carries the finish listener.
			List<StageNode> tasks = new ArrayList<>();

			// 准备步骤
			tasks.add(StageNode.Builder.newBuilder()
					.stage(UpdateStep.class)
					.build());

			// 下载补丁任务
			tasks.add(StageNode.Builder.newBuilder()
					.stage(PatchDownload.class)
					.args(context, targetDirectory)
					.listener(new ListenerGroup(
							createUpdateListener(callback),
							request.getListener(PatchDownload.class)))
					.build());

			// 解压补丁包
			tasks.add(StageNode.Builder.newBuilder()
					.stage(PatchPackageUnzip.class)
					.listener(new ListenerGroup(
							createErrorListener(callback),
							request.getListener(PatchPackageUnzip.class)))
					.build());

			// 应用补丁
			tasks.add(StageNode.Builder.newBuilder()
					.stage(PatchApply.class)
					.args(context)
					.listener(new ListenerGroup(
							createErrorListener(callback),
							request.getListener(PatchApply.class)))
					.build());

			// 解压完整包
			tasks.add(StageNode.Builder.newBuilder()
					.stage(FullPackageUnzip.class)
					.listener(new ListenerGroup(
							createErrorListener(callback),
							request.getListener(FullPackageUnzip.class)))
					.build());

			// 解压安装
			tasks.add(StageNode.Builder.newBuilder()
					.stage(UnzipAndInstall.class)
					.listener(new ListenerGroup(
							createErrorListener(callback),
							request.getListener(UnzipAndInstall.class)))
					.build());

			// 重命名到版本目录
			tasks.add(StageNode.Builder.newBuilder()
					.stage(RenameToVersionDir.class)
					.listener(new ListenerGroup(
							createFinishListener(callback)))
					.build());

			// The last node's group holds only the finish listener and no registry listener,
			// unlike the other nodes here. The list is returned to buildUnzipStep as its first
			// route.
			return tasks;
		}

		/**
		 * 构建补丁处理任务
		 */
		private static List<StageNode> buildPatchTasks(
				UpdateCallback callback,
				File targetDirectory,
				GeckoContext context,
				ComponentRegistry request) {

			// Five nodes: ResultStep, DownloadInterceptor (given the context and target
			// directory), Md5VerifyInterceptor, UnzipInterceptor and RenameVersionInterceptor. The
			// listeners follow the same download, error, finish pattern as buildUpdateTasks.
			List<StageNode> tasks = new ArrayList<>();

			// 结果步骤
			tasks.add(StageNode.Builder.newBuilder()
					.stage(ResultStep.class)
					.build());

			// 下载拦截器
			tasks.add(StageNode.Builder.newBuilder()
					.stage(DownloadInterceptor.class)
					.args(context, targetDirectory)
					.listener(new ListenerGroup(
							createUpdateListener(callback),
							request.getListener(DownloadInterceptor.class)))
					.build());

			// MD5验证拦截器
			tasks.add(StageNode.Builder.newBuilder()
					.stage(Md5VerifyInterceptor.class)
					.listener(new ListenerGroup(
							createErrorListener(callback),
							request.getListener(Md5VerifyInterceptor.class)))
					.build());

			// 解压拦截器
			tasks.add(StageNode.Builder.newBuilder()
					.stage(UnzipInterceptor.class)
					.listener(new ListenerGroup(
							createErrorListener(callback),
							request.getListener(UnzipInterceptor.class)))
					.build());

			// 重命名版本拦截器
			tasks.add(StageNode.Builder.newBuilder()
					.stage(RenameVersionInterceptor.class)
					.listener(new ListenerGroup(
							createFinishListener(callback)))
					.build());

			// This list becomes the second route of buildUnzipStep. As in buildUpdateTasks, its
			// final node has no registry listener.
			return tasks;
		}

		/**
		 * 构建解压任务
		 */
		private static List<StageNode> buildUnzipTasks(
				UpdateCallback callback,
				File targetDirectory,
				GeckoContext context,
				ComponentRegistry request) {

			// Same shape as buildUpdateTasks but with the task-package classes. PatchDownloader
			// gets the context and directory, PatchApplier gets the context, and every node, the
			// final VersionRenamer included, also gets its registry listener.
			List<StageNode> tasks = new ArrayList<>();

			// 准备步骤
			tasks.add(StageNode.Builder.newBuilder()
					.stage(UpdateStep.class)
					.build());

			// 下载补丁
			tasks.add(StageNode.Builder.newBuilder()
					.stage(PatchDownloader.class)
					.args(context, targetDirectory)
					.listener(new ListenerGroup(
							createUpdateListener(callback),
							request.getListener(PatchDownloader.class)))
					.build());

			// 校验补丁
			tasks.add(StageNode.Builder.newBuilder()
					.stage(PatchVerifier.class)
					.listener(new ListenerGroup(
							createErrorListener(callback),
							request.getListener(PatchVerifier.class)))
					.build());

			// 应用补丁
			tasks.add(StageNode.Builder.newBuilder()
					.stage(PatchApplier.class)
					.args(context)
					.listener(new ListenerGroup(
							createErrorListener(callback),
							request.getListener(PatchApplier.class)))
					.build());

			// 校验完整包
			tasks.add(StageNode.Builder.newBuilder()
					.stage(FullPackageVerifier.class)
					.listener(new ListenerGroup(
							createErrorListener(callback),
							request.getListener(FullPackageVerifier.class)))
					.build());

			// 版本重命名
			tasks.add(StageNode.Builder.newBuilder()
					.stage(VersionRenamer.class)
					.listener(new ListenerGroup(
							createFinishListener(callback),
							request.getListener(VersionRenamer.class)))
					.build());

			// Returned to buildVerifyStep as its first route.
			return tasks;
		}

		/**
		 * 构建验证任务
		 */
		private static List<StageNode> buildVerifyTasks(
				UpdateCallback callback,
				File targetDirectory,
				GeckoContext context,
				ComponentRegistry request) {

			// Four nodes: ResultStep, PackageFileWriter (given the context and target directory),
			// FullPackageInstaller and PackageVersionRenamer. PackageFileWriter reports download
			// events and the last node reports success or failure of the whole update.
			List<StageNode> tasks = new ArrayList<>();

			// 结果步骤
			tasks.add(StageNode.Builder.newBuilder()
					.stage(ResultStep.class)
					.build());

			// 文件写入器
			tasks.add(StageNode.Builder.newBuilder()
					.stage(PackageFileWriter.class)
					.args(context, targetDirectory)
					.listener(new ListenerGroup(
							createUpdateListener(callback),
							request.getListener(PackageFileWriter.class)))
					.build());

			// 完整包安装器
			tasks.add(StageNode.Builder.newBuilder()
					.stage(FullPackageInstaller.class)
					.listener(new ListenerGroup(
							createErrorListener(callback),
							request.getListener(FullPackageInstaller.class)))
					.build());

			// 包版本重命名器
			tasks.add(StageNode.Builder.newBuilder()
					.stage(PackageVersionRenamer.class)
					.listener(new ListenerGroup(
							createFinishListener(callback),
							request.getListener(PackageVersionRenamer.class)))
					.build());

			// Returned to buildVerifyStep as its second route.
			return tasks;
		}

		/**
		 * 构建空任务（占位符）
		 */
		private static List<StageNode> emptyTaskList(
				UpdateCallback callback,
				File targetDirectory,
				GeckoContext context) {
			// The arguments are ignored, and the route gets no steps from this method.
			return Collections.emptyList();
		}

		/**
		 * A two-route router keyed on ResultKey.class whose two routes are both filled from
		 * methods returning empty lists. The request parameter is not used.
		 */
		private static StageNode buildCompositeStep(
				UpdateCallback callback,
				File targetDirectory,
				GeckoContext context,
				ComponentRegistry request) {

			RouteChain.RouteRegistry registry = new RouteChain.RouteRegistry();

			// Both routes use the same decodeString call on the same argument, and each result is
			// interned before use.
			registry.addRoute(decodeString("").intern())
					.addSteps(noTasks(callback, targetDirectory, context));

			registry.addRoute(decodeString("").intern())
					.addSteps(emptyTaskList(callback, targetDirectory, context));

			// The router is built with ResultKey.class as the key class that selects between the
			// two routes.
			return registry.build(ResultKey.class);
		}

		/**
		 * A two-route router keyed on ResultKey.class: the first route gets buildUpdateTasks and
		 * the second gets buildPatchTasks. All the same callback, directory, context and registry
		 * are passed through to both.
		 */
		private static StageNode buildUnzipStep(
				UpdateCallback callback,
				File targetDirectory,
				GeckoContext context,
				ComponentRegistry request) {

			RouteChain.RouteRegistry registry = new RouteChain.RouteRegistry();

			// 更新任务路由
			registry.addRoute(decodeString("").intern())
					.addSteps(buildUpdateTasks(callback, targetDirectory, context, request));

			// 补丁任务路由
			registry.addRoute(decodeString("").intern())
					.addSteps(buildPatchTasks(callback, targetDirectory, context, request));

			// The StageNode built here becomes the first node of the first top-level route branch.
			return registry.build(ResultKey.class);
		}

		/**
		 * A two-route router keyed on ResultKey.class: the first route gets buildUnzipTasks and
		 * the second gets buildVerifyTasks.
		 */
		private static StageNode buildVerifyStep(
				UpdateCallback callback,
				File targetDirectory,
				GeckoContext context,
				ComponentRegistry request) {

			RouteChain.RouteRegistry registry = new RouteChain.RouteRegistry();

			// 解压任务路由
			registry.addRoute(decodeString("").intern())
					.addSteps(buildUnzipTasks(callback, targetDirectory, context, request));

			// 验证任务路由
			registry.addRoute(decodeString("").intern())
					.addSteps(buildVerifyTasks(callback, targetDirectory, context, request));

			// The StageNode built here becomes the first node of the second top-level route
			// branch.
			return registry.build(ResultKey.class);
		}

		// 以下是监听器创建方法
		private static StageCallback createFinishListener(UpdateCallback callback) {
			// A null callback gives a null listener, which is then passed to ListenerGroup as it
			// is.
			if (callback == null) return null;

			return new StageCallback() {
				@Override
				public <T> void onSuccess(Chain<T> chain, BaseTask task) {
					super.onSuccess(chain, task);
					// On success the callback gets the chain's output stored under
					// ResultKey.class. This listener is attached only to the final node of each
					// task list, so the callback fires once that last step succeeds.
					callback.onUpdateSuccess(chain.getOutput(ResultKey.class));
				}

				@Override
				public <T> void onStartFailed(Chain<T> chain, BaseTask task, Throwable error) {
					super.onStartFailed(chain, task, error);
					// On failure the callback gets the step input under ResultKey.class, not the
					// output, together with the error.
					callback.onUpdateFail(chain.getStepInput(ResultKey.class), error);
				}
			};
		}

		/**
		 * Maps three stage events to the download callbacks. It is attached to the first working
		 * node of each task list, the one given the context and target directory.
		 */
		private static StageCallback createUpdateListener(UpdateCallback callback) {
			if (callback == null) return null;

			return new StageCallback() {
				@Override
				public <T> void onFinish(Chain<T> chain, BaseTask task) {
					super.onFinish(chain, task);
					// onDownloadStart is called from onFinish, not from a start event. It receives
					// the step input under ResultKey.class.
					callback.onDownloadStart(chain.getStepInput(ResultKey.class));
				}

				@Override
				public <T> void onSuccess(Chain<T> chain, BaseTask task) {
					super.onSuccess(chain, task);
					// The success path passes the ResultKey output, while the start and failure
					// paths pass the ResultKey step input.
					callback.onDownloadSuccess(chain.getOutput(ResultKey.class));
				}

				@Override
				public <T> void onStartFailed(Chain<T> chain, BaseTask task, Throwable error) {
					super.onStartFailed(chain, task, error);
					// A failed start of the download stage reports onDownloadFail with the same
					// step input and the error.
					callback.onDownloadFail(chain.getStepInput(ResultKey.class), error);
				}
			};
		}

		/**
		 * Used only on the update-check stage. It groups the checker's output packages by access
		 * key before reporting.
		 */
		private static StageCallback createMapListener(UpdateCallback callback) {
			if (callback == null) return null;

			return new StageCallback() {
				@Override
				public <T> void onSuccess(Chain<T> chain, BaseTask task) {
					super.onSuccess(chain, task);
					// The check results are the chain's output under UpdateChecker.class. The
					// local package map is that stage's step input.
					List<UpdatePackage> allPackages = chain.getOutput(UpdateChecker.class);
					Map<String, Map<String, Object>> localPackages = chain.getStepInput(UpdateChecker.class);
					Map<String, List<UpdatePackage>> packagesByAccessKey = new HashMap<>();

					// Groups the packages by access key. For example, packages p1(a), p2(b), p3(a)
					// give {a:[p1,p3], b:[p2]}, keeping the order inside each list.
					for (UpdatePackage pkg : allPackages) {
						String accessKey = pkg.getAccessKey();
						List<UpdatePackage> list = packagesByAccessKey.get(accessKey);
						// The first package with a given key creates a new list. Later ones fetch
						// the stored list.
						if (list == null) {
							list = new ArrayList<>();
						}
						list.add(pkg);
						// The put runs on every pass, and storing the same list again for a key
						// changes nothing.
						packagesByAccessKey.put(accessKey, list);
					}

					// The callback gets the untouched local map and the grouped packages.
					callback.onCheckSuccess(localPackages, packagesByAccessKey);
				}

				@Override
				public <T> void onStartFailed(Chain<T> chain, BaseTask task, Throwable error) {
					super.onStartFailed(chain, task, error);
					// On failure only the local map and the error are reported, with no package
					// data.
					Map<String, Map<String, Object>> localPackages = chain.getStepInput(UpdateChecker.class);
					callback.onCheckFail(localPackages, error);
				}
			};
		}

		/**
		 * Attached to the verify stage. It reports the failure against the channel of the package
		 * that stage produced.
		 */
		private static StageCallback createChannelErrorListener(UpdateCallback callback) {
			if (callback == null) return null;

			return new StageCallback() {
				@Override
				public <T> void onStartFailed(Chain<T> chain, BaseTask task, Throwable error) {
					super.onStartFailed(chain, task, error);
					// The chain's output under VerifyStep.class is cast to UpdatePackage. The
					// getChannel call then dereferences it.
					UpdatePackage pkg = (UpdatePackage) chain.getOutput(VerifyStep.class);
					callback.onChannelFail(pkg.getChannel(), error);
				}
			};
		}

		/**
		 * Attached to the report stage. It forwards a name and number pair taken from that stage's
		 * input.
		 */
		private static StageCallback createProgressListener(UpdateCallback callback) {
			if (callback == null) return null;

			return new StageCallback() {
				@Override
				public <T> void onFinish(Chain<T> chain, BaseTask task) {
					super.onFinish(chain, task);
					// The report stage's step input is read as a Pair of String and Long. Its
					// first and second values are handed to onReport unchanged.
					Pair<String, Long> progress = chain.getStepInput(ReportStep.class);
					callback.onReport(progress.first, progress.second);
				}
			};
		}

		/**
		 * Used on the middle nodes of each task list, where only a failed start is reported.
		 */
		private static StageCallback createErrorListener(UpdateCallback callback) {
			if (callback == null) return null;

			return new StageCallback() {
				@Override
				public <T> void onStartFailed(Chain<T> chain, BaseTask task, Throwable error) {
					super.onStartFailed(chain, task, error);
					// Failures here use the same callback as the finish listener's failure path,
					// so any step failing after download ends in onUpdateFail.
					callback.onUpdateFail(chain.getStepInput(ResultKey.class), error);
				}
			};
		}

		// 辅助方法：解码混淆的字符串
		private static String decodeString(String encoded) {
			// 简单的混淆解码逻辑
			StringBuilder sb = new StringBuilder();
			// Each character is changed according to its position modulo 4. The three constants in
			// the switch are combined by XOR with the character value.
			char[] chars = encoded.toCharArray();
			for (int i = 0; i < chars.length; i++) {
				// 混淆异或运算
				switch (i % 4) {
					// Each XOR is done in int, and the (char) cast keeps only the low 16 bits of
					// the result.
					case 0: sb.append((char)(chars[i] ^ 0x47bb7)); break;
					case 1: sb.append((char)(chars[i] ^ 0x588d9210)); break;
					case 2: sb.append((char)(chars[i] ^ 0xec259e07)); break;
					// Every fourth character (position 3, 7, ...) is bitwise inverted instead of
					// XORed.
					default: sb.append((char)(~chars[i])); break;
				}
			}
			// The result has the same length as the input, one output character per input
			// character.
			return sb.toString();
		}

		/**
		 * 占位方法，实际返回空列表
		 */
		private static List<StageNode> noTasks(UpdateCallback callback,
											   File targetDirectory,
											   GeckoContext context) {
			// All arguments are ignored. The list returned is Collections.emptyList(), which is
			// immutable, so adding to it throws UnsupportedOperationException.
			return Collections.emptyList();
		}
	}
